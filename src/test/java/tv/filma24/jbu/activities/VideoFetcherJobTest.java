/*
 * Starts VideoFetcher with a provider name and a link in its intent, then checks where an
 * extracted video goes: the internal player, the system download manager, another app, or the
 * failure sign. The first page load is read from the WebView's shadow. Extraction is simulated by
 * calling onUrlExtracted directly, and the static flags on MainActivity choose the target.
 */
package tv.filma24.jbu.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.filma24.jbu.R;
import tv.filma24.jbu.api.redirects.VideoFetcher;
import tv.filma24.jbu.nginx.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFetcherJobTest {

    /**
     * In the tests below, watch true means the video is to be played and false that it is to be
     * downloaded. setup runs the activity through create, start and resume, so the WebView has
     * already made its first load.
     */
    private static VideoFetcher fetcher(String provider, String url, boolean watch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFetcher.class)
                .putExtra("urlFetch", url).putExtra("urlProvider", provider)
                .putExtra("movieTitle", "Film").putExtra("movieDescription", "Desc").putExtra("watchMovie", watch);
        return Robolectric.buildActivity(VideoFetcher.class, intent).setup().get();
    }

    @Test
    public void upvidPageIsFetchedAndItsVideoOpensThePlayer() {
        MainActivity.INTERNAL_MOVIE_PLAYER = true;
        VideoFetcher fetcher = fetcher("UPVID", "https://upvid.co/embed-abc.html", true);
        WebView webView = fetcher.findViewById(R.id.webFetcher);
        assertEquals("https://upvid.co/embed-abc.html", shadowOf(webView).getLastLoadedUrl());
        // Only the page-finished callback is simulated; the link is then handed in as if the page
        // had yielded it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://upvid.co/embed-abc.html");
        fetcher.onUrlExtracted("http://cdn.example/abc.mp4");
        Intent player = shadowOf(fetcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://cdn.example/abc.mp4", player.getStringExtra("mediaUrl"));
        assertTrue(fetcher.isFinishing());
    }

    @Test
    public void upvidLinkWithoutEmbedIsRewrittenToItsEmbedPage() {
        VideoFetcher fetcher = fetcher("UPVID", "http://redirect.example/xyz", true);
        assertEquals("https://upvid.co/embed-xyz", shadowOf((WebView) fetcher.findViewById(R.id.webFetcher)).getLastLoadedUrl());
    }

    @Test
    public void downloadsGoToTheDownloadManagerOrAnotherApp() {
        MainActivity.INTERNAL_DOWNLOAD_MANAGER = true;
        VideoFetcher internal = fetcher("STREAMANGO", "http://streamango.example/embed/a", false);
        internal.onUrlExtracted("http://cdn.example/a.mp4");
        DownloadManager manager = (DownloadManager) internal.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow counts enqueued requests; a count of one means the link went to the system
        // download manager rather than to an activity.
        assertEquals(1, shadowOf(manager).getRequestCount());

        MainActivity.INTERNAL_DOWNLOAD_MANAGER = false;
        VideoFetcher external = fetcher("STREAMANGO", "http://streamango.example/embed/b", false);
        external.onUrlExtracted("http://cdn.example/b.mp4");
        Intent view = shadowOf(external).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://cdn.example/b.mp4", view.getDataString());
    }

    @Test
    public void errorShowsTheFailureSign() {
        VideoFetcher fetcher = fetcher("VIDTO", "http://vidto.example/embed/c", true);
        // The literal string error is the failure signal from extraction, not a link.
        fetcher.onUrlExtracted("error");
        assertEquals(View.VISIBLE, fetcher.findViewById(R.id.errorSign).getVisibility());
        assertEquals(fetcher.getString(R.string.loading_failed_deleted), ((TextView) fetcher.findViewById(R.id.waitText)).getText().toString());
        // getNextStartedActivity gives null when nothing was started.
        assertEquals(null, shadowOf(fetcher).getNextStartedActivity());
    }
}
