/*
 * Shows a movie's web page in a WebView and pulls its video stream out of the page's own network
 * traffic. Title, categories, description, page URL and poster URL come from the launching
 * intent's extras, and the toolbar shows the first two. The WebViewClient sees every request: a
 * URL containing ".mp4" goes to processUrl, which starts a player and closes this screen, and a
 * "main.css" request is answered from the bundled style.css asset. Until the first onPageFinished
 * every link loads in place; after that shouldOverrideUrlLoading decides link by link. Back walks
 * the WebView history before leaving.
 */
package tv.filma24.jbu.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import tv.filma24.jbu.R;
import tv.filma24.jbu.nginx.WebViewActivity;

public class WebsiteActivity extends AppCompatActivity {
    /**
     * Class names for runAllScripts; each script indexes [0], so only the first element with each
     * class is hidden.
     */
    private static String[] BAD_ELEMENTS = new String[]{"sidebar", "nav-down", "recommended", "footer", "widgets", "ad-space"};
    /**
     * Both belong to this page. Only onPageFinished writes FIRST_LOAD, always to true, and only the
     * first stream request sets STARTED_CHILD_INTENT.
     */
    private boolean FIRST_LOAD = false, STARTED_CHILD_INTENT = false;
    ActionBar appBar;
    WebView webView;
    /**
     * Copied from the extras in onCreate and passed on to the player intent in startVideoPlayer.
     */
    String movieUrl, movieTitle, movieCategories, posterUrl, movieDescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        Toolbar toolbar = findViewById(R.id.websiteToolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;

        // A missing extra yields an empty string rather than null.
        movieTitle = bundle.getString("movieTitle", "");
        movieCategories = bundle.getString("movieCategories", "");
        movieDescription = bundle.getString("movieDescription", "");
        movieUrl = bundle.getString("movieUrl", "");
        posterUrl = bundle.getString("posterUrl", "");

        // getSupportActionBar only returns the toolbar after setSupportActionBar has been called
        // above.
        appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setTitle(movieTitle);
            appBar.setSubtitle(movieCategories);
        }
        // Runs last because it loads movieUrl, which must already be read from the extras.
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = findViewById(R.id.websiteView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Every request from this WebView sends this fixed desktop Firefox user agent in place of
        // the device default.
        webSettings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the load and nothing else is started. Returning false
                // lets the WebView load it. Before the first page finishes, all links load. After
                // that, on a page whose URL contains "streamsite.example", only a link containing
                // "shortlinks.example" loads. On any other page, links load only while that page's
                // URL contains "shortlinks.example". Example: from a streamsite.example page, a
                // link to shortlinks.example/x loads, and a link to another host is cancelled.
                boolean startNewIntent = true;

                if (FIRST_LOAD) {
                    if (view.getUrl().contains("streamsite.example")) {
                        if (url.contains("shortlinks.example")) startNewIntent = false;
                    } else {
                        if (view.getUrl().contains("shortlinks.example")) startNewIntent = false;
                    }
                } else {
                    startNewIntent = false;
                }
                return startNewIntent;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null response lets the WebView fetch the URL itself, so the .mp4 request also
                // proceeds while the player is started.
                WebResourceResponse response = null;

                // Any URL with ".mp4" anywhere, including the query string, counts as the stream.
                // Each such request calls processUrl, which starts a player for the first alone.
                if (url.contains(".mp4")) {
                    processUrl(url);
                } else if (url.contains("main.css")) {
                    // Matches "main.css" anywhere in the URL. If the asset cannot be opened this
                    // is null and the site's own file loads.
                    response = replaceThemeFileResponse();
                } else {
                    // The base WebViewClient returns null here, which means normal network
                    // loading.
                    response = super.shouldInterceptRequest(view, url);
                }

                return response;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, so the flag only changes on the first one.
                FIRST_LOAD = true;
            }
        };
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(movieUrl);
    }

    private void runAllScripts() {
        //Hide every useless piece of html/css in website
        for (String badElement : BAD_ELEMENTS)
            runJavascript("document.getElementsByClassName(\"" + badElement + "\")[0].style.visibility = \"hidden\";");
    }

    /**
     * evaluateJavascript exists from KITKAT (API 19) on, and its result is discarded by the null
     * callback. Older devices run the script by loading a javascript: URL instead.
     */
    private void runJavascript(String function) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(function, null);
        } else {
            webView.loadUrl("javascript:" + function);
        }
    }

    /**
     * shouldInterceptRequest is called off the UI thread, so several .mp4 requests can arrive at
     * once. The lock plus the flag let only the first one start a player and finish this activity.
     */
    private synchronized void processUrl(String url) {
        if (STARTED_CHILD_INTENT) return;
        STARTED_CHILD_INTENT = true;
        startVideoPlayer(MainActivity.INTERNAL_MOVIE_PLAYER, url);
        finish();
    }

    private void startVideoPlayer(boolean usePlayer, String movieStreamUrl) {
        Intent videoIntent;
        if (usePlayer) {
            videoIntent = new Intent(this, WebViewActivity.class);
            videoIntent.putExtra("mediaUrl", movieStreamUrl);
            videoIntent.putExtra("movieTitle", movieTitle);
            videoIntent.putExtra("movieDescription", movieDescription);
            videoIntent.putExtra("posterUrl", posterUrl);
        } else {
            Uri uri = Uri.parse(movieStreamUrl);

            videoIntent = new Intent(Intent.ACTION_VIEW, uri);
            // setDataAndType is needed because setType alone would clear the data URI set by the
            // constructor.
            videoIntent.setDataAndType(uri, "video/*");
            videoIntent.putExtra("title", movieTitle);
        }

        startActivity(videoIntent);
    }

    private WebResourceResponse replaceThemeFileResponse() {
        //Replaces the site's stylesheet with the bundled style.css asset
        WebResourceResponse response = null;
        try {
            // The WebView reads the asset stream as the body of the CSS response.
            response = getUtf8EncodedCssWebResourceResponse(getAssets().open("style.css"));
        } catch (IOException e) {
        }
        return response;
    }

    private WebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
        return new WebResourceResponse("text/css", "UTF-8", data);
    }

    @Override
    public void onBackPressed() {
        //Add WebView Back Navigation
        if (webView.canGoBack()) {
            // Steps back through pages opened inside the WebView before the activity itself is
            // closed.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like Back; returning true marks the event handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity is torn down.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
