/*
 * Loads a video provider's page in a WebView and pulls out a direct video URL, then plays or
 * downloads it. onCreate reads the intent extras and calls perpunoUrl, which sets up the WebView
 * and loads the page. Each finished page load runs prepareFetching, which injects JavaScript for
 * the provider and starts an error timer. A URL comes back either through the videoFetch bridge
 * (onUrlExtracted) or, for UPVID, through request interception. Both paths end in processUrl,
 * which acts on the first usable URL and shows an error view when it gets "error".
 */
package tv.filma24.jbu.api.redirects;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

import tv.filma24.jbu.R;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.adapters.PlayerWebView;
import tv.filma24.jbu.nginx.WebViewActivity;

public class VideoFetcher extends AppCompatActivity {

    private static final String TAG = "VideoFetcher";
    /**
     * Milliseconds, passed to the page's JavaScript setTimeout.
     */
    private static final int DEFAULT_TIMEOUT = 8500;
    private static final String ERROR_CODE = "error";
    /**
     * The name page scripts use to call back, as in videoFetch.onUrlExtracted.
     */
    private final String JS_VIDEOFETCH_INTERFACE = "videoFetch";
    String URL_TO_FETCH;
    String URL_PROVIDER;
    PlayerWebView playerWebView;
    private String movieTitle;
    private String movieDescription;
    private boolean watchMovie;
    /**
     * URL_PROCESSED makes only the first result count, since scripts, intercepts and timers can
     * all report. FIRST_PAGE_LOADED drives VIDTO's two-load flow. SHOULD_INTERCEPT_REQUESTS is set
     * only for UPVID.
     */
    private boolean URL_PROCESSED, FIRST_PAGE_LOADED, SHOULD_INTERCEPT_REQUESTS;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetcher);

        playerWebView = findViewById(R.id.webFetcher);

        // Remote WebView debugging is turned on only in debuggable builds on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
            WebView.setWebContentsDebuggingEnabled(true);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;

        // Expected extras. URL_PROVIDER must not be null, because switching on a null string
        // throws.
        URL_TO_FETCH = bundle.getString("urlFetch");
        URL_PROVIDER = bundle.getString("urlProvider");
        movieTitle = bundle.getString("movieTitle");
        movieDescription = bundle.getString("movieDescription");
        watchMovie = bundle.getBoolean("watchMovie");

        URL_PROCESSED = false;
        FIRST_PAGE_LOADED = false;
        SHOULD_INTERCEPT_REQUESTS = false;

        perpunoUrl();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void perpunoUrl() {
        final WebSettings webSettings = playerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Exposes this activity's @JavascriptInterface methods to page scripts as
        // window.videoFetch.
        playerWebView.addJavascriptInterface(this, JS_VIDEOFETCH_INTERFACE);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops every navigation the page starts itself. The activity's own
                // loadUrl calls are not routed here.
                return true;
            }

            // Load errors are ignored. The timeout script remains the failure path.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // For UPVID, any request URL containing ".mp4" is treated as the video. Returning
                // null still lets that request load normally.
                if (SHOULD_INTERCEPT_REQUESTS && url.contains(".mp4")) {
                    processUrl(url);
                    return null;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load, so a second load repeats its provider step and starts
                // another error timer.
                prepareFetching();
            }
        };

        playerWebView.setWebViewClient(webViewClient);

        switch (URL_PROVIDER) {
            case "VIVO":
                break;
            case "THEVIDEO":
                break;
            case "STREAMANGO":
                break;
            case "UPVID":
                SHOULD_INTERCEPT_REQUESTS = true;
                String baseUrl = extractBaseUrl(URL_TO_FETCH);

                if (baseUrl.contains("embed")) {
                    URL_TO_FETCH = "https://upvid.co/" + baseUrl;
                } else {
                    URL_TO_FETCH = "https://upvid.co/embed-" + baseUrl;
                }

                break;
            case "VIDTO":
                break;
        }

        playerWebView.loadUrl(URL_TO_FETCH);
    }

    private void prepareFetching() {
        switch (URL_PROVIDER) {
            case "STREAMANGO":
                // STREAMANGO: sends the src of the HTML5 video element.
                runJavascript("videoFetch.onUrlExtracted(document.getElementById(\"mgvideo_html5_api\").src);");
                break;
            case "VIDTO":
                // VIDTO: on the first load it clicks the download button after 6.5 s, or reports
                // "error" if the button is missing. On the next load it reads the player-url link.
                if (!FIRST_PAGE_LOADED) {
                    runJavascript("setTimeout(function() {try{document.getElementById(\"btn_download\").click();}catch(err){videoFetch.onUrlExtracted(\"error\");}}, 6500);");
                    FIRST_PAGE_LOADED = true;
                } else {
                    runJavascript("videoFetch.onUrlExtracted(document.getElementsByClassName(\"player-url\")[0].href);");
                }
                break;
            case "VIVO":
                // VIVO: this branch only clicks the element and sends no URL itself.
                runJavascript("document.getElementsByClassName(\"needsclick\")[0].click();");
                break;
            case "UPVID":
                // UPVID: the taps start the player so its .mp4 request reaches
                // shouldInterceptRequest.
                spamClickBrowser();
                break;
            case "THEVIDEO":
                runJavascript("videoFetch.onUrlExtracted(_playerconfig.playlist[0].sources[0].file);");
                break;
        }

        // Every page load, for any provider, also schedules an "error" report after 8.5 s.
        setTimeout(DEFAULT_TIMEOUT);
    }


    /**
     * Called from JavaScript off the UI thread, which is why processUrl posts its UI work with
     * runOnUiThread.
     */
    @JavascriptInterface
    public void onUrlExtracted(String url) {
        processUrl(url);
    }

    private void spamClickBrowser() {
        for (int i = 0; i < 5; i++) {
            // Five simulated double taps in a row.
            playerWebView.simulateDoubleTap();
        }
    }

    private String extractBaseUrl(String fullUrl) {
        return fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
    }

    /**
     * Canonical paths resolve ".." and links. A title such as "../x" resolves outside baseDir and
     * throws, while a null baseDir skips the check.
     */
    private void checkInsideDir(File baseDir, File target) throws IOException {
        if (baseDir == null) {
            return;
        }

        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Download destination is outside of " + basePath);
        }
    }

    private void setTimeout(int timeout) {
        // The number is placed straight into the script: 8500 gives "...}, 8500);".
        runJavascript("setTimeout(function() {videoFetch.onUrlExtracted(\"error\");}, " + timeout + ");");
    }

    private void runJavascript(String script) {
        // evaluateJavascript exists from API 19. Older versions run the script as a javascript:
        // URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            playerWebView.evaluateJavascript(script, null);
        } else {
            playerWebView.loadUrl("javascript:" + script);
        }
    }

    private void processUrl(String url) {
        // "error" is exactly 5 characters, so it never passes the length check and falls to the
        // branch below. Only the first longer value is acted on.
        if (!URL_PROCESSED && url.length() > 5) {
            URL_PROCESSED = true;

            Log.d(TAG, "processUrlFinal: " + url);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (watchMovie) {
                        // MainActivity's constants decide between the in-app player or downloader
                        // and an external app.
                        startVideoPlayer(MainActivity.INTERNAL_MOVIE_PLAYER, url);
                    } else {
                        startDownloading(MainActivity.INTERNAL_DOWNLOAD_MANAGER, url);
                    }
                }
            });

            // Runs right after posting. The posted Runnable still starts the player or download.
            finish();
        } else if (url.equals(ERROR_CODE)) {
            // Reached for "error" whether or not a URL was already processed.
            Log.e(TAG, "processUrl: FAILED - " + URL_TO_FETCH);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.waitProgress).setVisibility(View.INVISIBLE);
                    findViewById(R.id.errorSign).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.waitText)).setText(getString(R.string.loading_failed_deleted));
                }
            });
        }
    }

    private void startVideoPlayer(boolean internal, String url) {
        Intent videoIntent;

        if (internal) {
            videoIntent = new Intent(this, WebViewActivity.class);
            videoIntent.putExtra("mediaUrl", url);
            videoIntent.putExtra("movieTitle", movieTitle);
            videoIntent.putExtra("movieDescription", movieDescription);
        } else {
            Uri uri = Uri.parse(url);
            videoIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            videoIntent.setDataAndType(uri, "video/*");
            videoIntent.putExtra("title", movieTitle);
        }

        startActivity(videoIntent);
    }

    private void startDownloading(boolean internal, String url) {
        if (internal) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(movieTitle);
            request.setDescription(getString(R.string.app_name));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            try {
                File baseDir = getExternalFilesDir(null);
                // The same path is checked first, so a title that leaves the app's external files
                // folder throws and the download is not queued.
                checkInsideDir(baseDir, new File(baseDir + "/" + movieTitle + ".mp4"));

                Uri uri = Uri.parse("file://" + baseDir + "/" + movieTitle + ".mp4");
                request.setDestinationUri(uri);

                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                assert downloadManager != null;
                downloadManager.enqueue(request);

                Toast.makeText(this, R.string.download_start, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(this, R.string.download_error, Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                Toast.makeText(this, R.string.download_start, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(this, R.string.download_error_no_external, Toast.LENGTH_LONG).show();
                // If no app opens the URL, or starting it throws, the download falls back to the
                // internal DownloadManager path.
                startDownloading(true, url);
            }
        }
    }
}
