/*
 * Follows a movie from its details screen into WebsiteActivity and checks how that activity's
 * WebViewClient treats the site. It checks which links may load, that the site's stylesheet is
 * replaced by the app's bundled style.css, and that the first video request hands the video off to
 * a player. The client is taken from the WebView's shadow, and its callbacks are called directly
 * with chosen URLs. The page itself is fetched with URL.openStream to find a watch link on it.
 */
package tv.filma24.jbu.activities;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.nginx.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebsiteJobTest extends SiteTestBase {

    /**
     * Copies the stream into memory in reads of up to 4096 bytes and decodes the result as UTF-8;
     * the loop ends when read returns -1 at the end of the stream.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void websiteSwapsTheStylesheetAndHandsTheVideoToThePlayer() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        MovieDetailsActivity details = MovieDetailsJobTest.openDetails(main, 0);
        details.findViewById(R.id.watchOnWebsite).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), intent.getComponent().getClassName());

        WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class, intent).setup().get();
        WebView webView = website.findViewById(R.id.websiteView);
        assertEquals("http://www.streamsite.example/hija-e-qytetit/", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The group captures the whole shortlinks URL up to the closing quote of its href.
        Matcher watchLink = Pattern.compile("href=\"(http://shortlinks\\.example/[^\"]+)\"")
                .matcher(read(new URL("http://www.streamsite.example/hija-e-qytetit/").openStream()));
        assertTrue(watchLink.find());
        client.onPageFinished(webView, "http://www.streamsite.example/hija-e-qytetit/");
        // false lets the WebView load the watch link itself; true for the ad host means the client
        // takes the navigation and the WebView does not load it.
        assertFalse(client.shouldOverrideUrlLoading(webView, watchLink.group(1)));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://ads.example/offer"));
        WebResourceResponse css = client.shouldInterceptRequest(webView, "http://www.streamsite.example/main.css");
        assertEquals("text/css", css.getMimeType());
        // Both sides go through read, so the intercepted response must carry exactly the bytes of
        // the bundled asset.
        assertEquals(read(website.getAssets().open("style.css")), read(css.getData()));

        client.shouldInterceptRequest(webView, "http://cdn.example/movie.mp4");
        Intent player = shadowOf(website).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://cdn.example/movie.mp4", player.getStringExtra("mediaUrl"));
        assertEquals("Hija e Qytetit", player.getStringExtra("movieTitle"));
        assertTrue(website.isFinishing());
        // A later request for the same video with a query added starts no second activity.
        client.shouldInterceptRequest(webView, "http://cdn.example/movie.mp4?segment=2");
        assertNull(shadowOf(website).getNextStartedActivity());

        // The same intent is reused with only movieUrl changed; the https form of the http page
        // named in movieUrl is still let through.
        intent.putExtra("movieUrl", "http://www.streamsite.example/rruga-e-maleve/");
        WebsiteActivity next = Robolectric.buildActivity(WebsiteActivity.class, intent).setup().get();
        WebView nextView = next.findViewById(R.id.websiteView);
        assertFalse(shadowOf(nextView).getWebViewClient()
                .shouldOverrideUrlLoading(nextView, "https://www.streamsite.example/rruga-e-maleve/"));
    }

    @Test
    public void withTheInternalPlayerOffTheVideoGoesToAnotherApp() throws Exception {
        MainActivity.INTERNAL_MOVIE_PLAYER = false;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebsiteActivity.class)
                .putExtra("movieTitle", "Film").putExtra("movieUrl", "http://www.streamsite.example/film/");
        WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class, intent).setup().get();
        WebView webView = website.findViewById(R.id.websiteView);
        // The request URL carries a query, and the whole URL, query included, becomes the data of
        // the view intent.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://cdn.example/movie.mp4?token=1");
        Intent external = shadowOf(website).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("video/*", external.getType());
        assertEquals("http://cdn.example/movie.mp4?token=1", external.getDataString());
        MainActivity.INTERNAL_MOVIE_PLAYER = true;
    }
}
