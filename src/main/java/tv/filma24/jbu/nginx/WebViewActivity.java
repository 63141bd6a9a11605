/*
 * Plays a remote video page inside a full-screen WebView and drives its first video element with
 * native controls. onCreate wires the buttons, the seek bar and a WebViewClient, then loads the
 * URL passed in the intent. When the page finishes, initializePlayer injects JavaScript that
 * styles the element and forwards its time, can-play, waiting and ended events to this activity's
 * JS interface. Those callbacks move the time label, pin and seek bar; the native controls send
 * commands back by evaluating JavaScript on the same element. A main-frame load error opens a
 * retry, exit or report dialog, and choosing report makes the dialog come back on the next resume.
 */
package tv.filma24.jbu.nginx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import tv.filma24.jbu.R;
import tv.filma24.jbu.adapters.PlayerWebView;

public class WebViewActivity extends AppCompatActivity {

    private final String TAG = "WebViewActivity";
    /**
     * Global name under which this activity is exposed to page scripts; the handler strings built
     * in injectAllJavascript call methods on this name, so both must match.
     */
    private final String WV_JS_CALLBACK_INTERFACE = "filma24API";
    /**
     * Records the last pause or play command sent to the page, not the element's own state; the
     * cover only toggles the controls while this is false.
     */
    private boolean VIDEO_PAUSED = true;
    /**
     * Stays 0 until a progress callback supplies a duration, and the fast-forward button does
     * nothing while it is 0.
     */
    private  Float MOVIE_DURATION = 0.0f;
    private  Float MOVIE_PROGRESS;
    private  String MOVIE_URL;
    private  String MOVIE_TITLE;
    /**
     * Seconds skipped since the last progress event, shown as a "+N" suffix on the time label and
     * reset to 0 by onVideoProgressChanged.
     */
    private  int MOVIE_FF;
    /**
     * Makes initializePlayer run its setup once per load; error handling clears it so a retried
     * load applies the scripts again.
     */
    private  boolean INITIAL_CODE_RUN_STATUS = false;
    /**
     * Set by the report button; onResume then reopens the error dialog and clears it, and a dialog
     * built while it is set has no report button.
     */
    private  boolean RETURN_FROM_FEEDBACK = false;
    private ImageButton playPauseBtn;
    private ImageButton forwardTenSec;
    private SeekBar seekBar;
    private View coverView;
    ImageView timePinPointer;
    ConstraintLayout movieControls;
    /**
     * Copy of the controls layout's constraints; the time pin is moved by changing its horizontal
     * bias here and applying the whole set back.
     */
    private ConstraintSet actionBarSet;
    private TextView currentTime;
    PlayerWebView webView;
    /**
     * Expression for the first video element in the page; every command and handler targets only
     * this element.
     */
    private final String VIDEO_OBJECT = "document.getElementsByTagName(\"video\")[0]";
    ConstraintLayout loadingConst;
    AdView mAdView;

    @Override
    public void onBackPressed() {
        confirmClose();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.z_activity_webview);

        movieControls = findViewById(R.id.movieControls);
        currentTime = findViewById(R.id.currentTime);
        timePinPointer = findViewById(R.id.timePinPointer);
        actionBarSet = new ConstraintSet();
        actionBarSet.clone(movieControls);
        loadingConst = findViewById(R.id.loadingConst);
        coverView = findViewById(R.id.webViewCover);

        // Ads initialization
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Movie initialization
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        MOVIE_URL = bundle.getString("mediaUrl");
        MOVIE_TITLE = bundle.getString("movieTitle");

        TextView movieTitleText = findViewById(R.id.movieTitleWV);
        movieTitleText.setText(MOVIE_TITLE);

        ImageButton closeBtn = findViewById(R.id.exitWV);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClose();
            }
        });

        playPauseBtn = findViewById(R.id.playPauseWV);
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoPaused(!VIDEO_PAUSED);
            }
        });

        forwardTenSec = findViewById(R.id.forwardTenSec);
        forwardTenSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MOVIE_DURATION != 0) {
                    // Two taps within one progress interval give MOVIE_FF 20 and a label such as
                    // "05m 10s +20".
                    MOVIE_FF += 10;
                    runJavascript(onVideoObject("currentTime = " + VIDEO_OBJECT + ".currentTime + " + 10 + ";"));
                    // Splitting on " +" drops the previous suffix, so the label keeps one running
                    // total instead of stacking "+10 +20".
                    currentTime.setText(String.format("%s +%s", currentTime.getText().toString().split(" \\+")[0], MOVIE_FF));

                    Drawable drawable = forwardTenSec.getDrawable();
                    if(drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                }
            }
        });


        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is read as thousandths of the video: progress 250 with a 600-second
                    // duration gives 0.25 and 150.0 seconds, shown as "02m 30s".
                    Float progressPercent = progress / 1000.0f;
                    Float time = progressPercent * MOVIE_DURATION;
                    updateCurrentTimePointer(progressPercent);
                    currentTime.setText(splitToComponentTimes(time.toString()));
                } else {
                    // Changes not made by the user come from onVideoProgressChanged, so an update
                    // means playback advanced and the loading view can be hidden.
                    if (loadingConst.getVisibility() == View.VISIBLE) {
                        loadingConst.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setVideoPaused(true); // Pause playback while seeking
                currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_xlarge));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVideoPaused(false); // Resume playback on stop seeking
                currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                // The seek is applied only on release, as a fraction of the duration read in the
                // page: progress 500 seeks to duration * 0.5.
                runJavascript(
                        onVideoObject("currentTime = " + VIDEO_OBJECT + ".duration * " + seekBar.getProgress() / 1000.0f));
            }
        });

        webView = findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this activity's @JavascriptInterface methods to page scripts under the global
        // name above.
        webView.addJavascriptInterface(this, WV_JS_CALLBACK_INTERFACE);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so only URLs on the video's host load in
                // the WebView.
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                // The page holds the JS interface, so it stays on the video's own host.
                return !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MOVIE_URL).getHost());
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // onPageFinished can fire more than once per page; the flag in initializePlayer
                // keeps the setup to a single run.
                initializePlayer();

                Log.d(TAG, "onPageFinished: VO");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // A failed image, script or ad leaves the loaded page as it is
                if (!req.isForMainFrame()) return;
                // cancel request
                view.loadUrl("about:blank");
                // The error text is only logged; the dialog always shows the same message.
                handleErrors(rerr.toString());
            }

        };

        webView.setWebViewClient(webViewClient);

        webView.loadUrl(MOVIE_URL);
    }

    /**
     * Show a dialog offering to retry loading, exit or report
     * @param error Error
     */
    private void handleErrors(String error) {

        // Cleared so the next onPageFinished runs player setup again.
        INITIAL_CODE_RUN_STATUS = false;
        loadingConst.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.webplayer_load_error_message)
                .setIcon(R.drawable.ic_sync_problem_black_48dp)
                .setTitle(R.string.webplayer_load_error_title)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A retry shows the loading view and the opaque cover until the reloaded
                        // page finishes and initializePlayer clears the cover.
                        webView.loadUrl(MOVIE_URL);
                        INITIAL_CODE_RUN_STATUS = false;
                        loadingConst.setVisibility(View.VISIBLE);
                        setCoverView(true);
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setCancelable(false);

        if(!RETURN_FROM_FEEDBACK) {
            builder.setNeutralButton(R.string.report, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only sets the flag; the dialog closes, and onResume shows it again when the
                    // activity next resumes.
                    RETURN_FROM_FEEDBACK = true;
                }
            });
        }

        // Skips the dialog when the activity is already finishing, since its window would be gone.
        if (!isFinishing()) {
            builder.create().show();
        }

        Log.e(TAG, "onReceivedError: " + error);
    }

    /**
     * Starts playback, makes the cover transparent, injects the page scripts and installs the
     * cover's touch handler, in that order, and only when the flag is false.
     */
    private void initializePlayer() {
        if (!INITIAL_CODE_RUN_STATUS) {
            startVideoPlayback();
            setCoverView(false);
            injectAllJavascript();

            // The cover consumes every touch by returning true, so taps never reach the page; a
            // tap release toggles the native controls only while playing.
            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!VIDEO_PAUSED) toggleMovieControls();
                    }
                    return true;
                }
            });

            Log.d(TAG, "onPageFinished: Page finished loading and scripts were applied.");
            INITIAL_CODE_RUN_STATUS = true;
        }
    }

    /**
     * Each line assigns an element property, so running it again replaces the handlers instead of
     * adding more.
     */
    private void injectAllJavascript() {
        // Style the video element and forward its events to the JS interface
        runJavascript(onVideoObject("style.zIndex = 500;") + onVideoObject("style.backgroundColor=\"black\"; "));
        // Each timeupdate reports currentTime and duration in seconds to onVideoProgressChanged.
        runJavascript(onVideoObject("ontimeupdate = function(){var vid = " + VIDEO_OBJECT + ";" + WV_JS_CALLBACK_INTERFACE + ".onVideoProgressChanged(vid.currentTime, vid.duration); }"));

        runJavascript(onVideoObject("oncanplay = function(){" + WV_JS_CALLBACK_INTERFACE + ".onVideoCanPlay(); }"));
        runJavascript(onVideoObject("onwaiting = function(){" + WV_JS_CALLBACK_INTERFACE + ".onVideoDataWaiting(); }"));
        runJavascript(onVideoObject("onended = function(){" + WV_JS_CALLBACK_INTERFACE + ".onVideoEnded(); }"));
    }

    /**
     * Removes "document." and adds it back, so "pause();" becomes a pause call on the first video
     * element.
     */
    private String onVideoObject(String code) {
        return "document." + VIDEO_OBJECT.replace("document.", "") + "." + code;
    }

    private void startVideoPlayback() {
        // Simulate a double tap 4 times before starting playback
        for (int i = 0; i < 4; i++) {
            webView.simulateDoubleTap();
        }

        // Playing after the taps also hides the ad banner and shows the pause icon.
        setVideoPaused(false);
    }

    /**
     * Pausing shows the banner ad and the play icon; playing hides the ad. The flag is updated
     * after the command is sent.
     */
    private void setVideoPaused(boolean paused) {
        if(paused) {
            runJavascript(onVideoObject("pause();"));
            mAdView.setVisibility(View.VISIBLE);
            changePlayPauseCtrl(true);
        } else {
            runJavascript(onVideoObject("play();"));
            mAdView.setVisibility(View.GONE);
            changePlayPauseCtrl(false);
        }

        VIDEO_PAUSED = paused;
    }

    private void toggleMovieControls() {
        movieControls.setVisibility(movieControls.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Change pause/play button icons
     * @param paused true when playback is paused
     */
    private void changePlayPauseCtrl(boolean paused) {
        // The chosen drawable is an animation ending on the icon for the next action, so it is
        // started right after being set.
        playPauseBtn.setImageResource(paused ? R.drawable.anim_pause_to_play : R.drawable.anim_play_to_pause);

        Drawable d = playPauseBtn.getDrawable();
        if(d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    /**
     * Bias 0 puts the pin at the left edge and 1 at the right, so 0.5 centres it over the bar.
     */
    private void updateCurrentTimePointer(Float progress) {
        actionBarSet.setHorizontalBias(R.id.timePinPointer, progress);
        actionBarSet.applyTo(movieControls);
    }

    /**
     * JS interface methods are called off the UI thread, so the visibility change is posted to it.
     */
    private void updateLoadingStatus(final int visibility) {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingConst.setVisibility(visibility);
            }
        });
    }

    /**
     * Separate seconds to HMS notation
     * @param timeInSeconds Time in seconds
     * @return String of time in format "1h 53m 02s"
     */
    private String splitToComponentTimes(String timeInSeconds) {
        // Input that does not parse as a float stays 0 and formats as "00m 00s".
        int totalSeconds = 0;
        try {
            totalSeconds = Math.round(Float.parseFloat(timeInSeconds));
        } catch (Exception e) {
            Log.e(TAG, "splitToComponentTimes: ", e);
        }
        // For "6782.4" the rounded 6782 gives 1 hour, 53 minutes and 2 seconds, returned as "1h
        // 53m 02s"; under an hour the hours part is left off.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        String returnVal = String.format("%02dm %02ds", minutes, seconds);
        if(hours > 0) {
            returnVal = hours + "h " + returnVal;
        }

        return returnVal;
    }

    private void runJavascript(String javascript) {
        // evaluateJavascript exists from API 19; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascript, null);
        } else {
            webView.loadUrl("javascript:" + javascript);
        }
    }

    private void setCoverView(boolean visible) {
        // Colour 0 is fully transparent, so the video shows through while the cover still catches
        // touches.
        coverView.setBackgroundColor(visible ? ContextCompat.getColor(this, R.color.coverColor) : 0);
    }

    //region Activity methods
    private void confirmClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The negative button does nothing and the dialog is cancelable, so only the positive
        // button finishes the activity.
        builder.setMessage("A jeni të sigurt se doni të ktheheni mbrapsht? Progresi i deritanishëm i filmit nuk do të ruhet!")
                .setIcon(R.drawable.ic_close_white_24dp)
                .setTitle("Mbyll filmin")
                .setPositiveButton("Mbyll", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        WebViewActivity.this.finish();
                    }
                })
                .setNegativeButton("Qëndro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                })
                .setCancelable(true);

        if (!isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the WebView so it pauses and resumes with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        // handleErrors runs before the flag is cleared, so the reopened dialog has no report
        // button and a second report round is not offered.
        if (RETURN_FROM_FEEDBACK) {
            handleErrors("returnFromFeedback");
            RETURN_FROM_FEEDBACK = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Both views are destroyed before the superclass call.
        webView.destroy();
        mAdView.destroy();
        super.onDestroy();
    }
    //endregion

    /**
     * Callbacks for player events
    */
    @JavascriptInterface
    public void onVideoProgressChanged(final String time, String duration) {
        // The duration is taken only from the first event that supplies one and is kept for the
        // rest of the session.
        if (MOVIE_DURATION == 0 && duration != null) {
            MOVIE_DURATION = Float.valueOf(duration);
        }

        MOVIE_FF = 0;
        // A time of 300 with a 1200-second duration gives 0.25, moving the pin to a quarter and
        // the seek bar to 250.
        MOVIE_PROGRESS = Float.valueOf(time) / MOVIE_DURATION;

        runOnUiThread(new Runnable() {
            public void run() {
                currentTime.setText(splitToComponentTimes(time));
                updateCurrentTimePointer(MOVIE_PROGRESS);
            }
        });

        // This is a non-user change, so the seek bar listener hides the loading view instead of
        // updating the label.
        seekBar.setProgress(Math.round(MOVIE_PROGRESS * 1000));
    }

    @JavascriptInterface
    public void onVideoCanPlay() {
        updateLoadingStatus(View.GONE);
    }

    @JavascriptInterface
    public void onVideoDataWaiting() {
        updateLoadingStatus(View.VISIBLE);
    }

    @JavascriptInterface
    public void onVideoEnded() {
        // The ended event is handled like a pause on the UI thread, which shows the ad and the
        // play icon.
        Log.d(TAG, "onVideoEnded: End of video");
        runOnUiThread(new Runnable() {
            public void run() {
                setVideoPaused(true);
            }
        });
    }
}
