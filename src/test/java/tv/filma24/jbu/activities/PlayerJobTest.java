/*
 * Exercises WebViewActivity, the player that loads a media address in a WebView and controls
 * playback through JavaScript. The tests read the loaded address and the last evaluated script
 * from Robolectric's WebView shadow. They call the WebViewClient callbacks directly to simulate
 * navigation and load errors. After pressing dialog buttons they idle the main looper so that
 * posted work runs. No site is involved, so the class does not extend SiteTestBase.
 */
package tv.filma24.jbu.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import tv.filma24.jbu.R;
import tv.filma24.jbu.nginx.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    /**
     * Builds the player with the mediaUrl and movieTitle extras and runs it through setup. The
     * controller is returned so tests can pause and resume the activity.
     */
    private static ActivityController<WebViewActivity> playerController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("mediaUrl", "http://cdn.example/film.mp4").putExtra("movieTitle", "Film");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebViewActivity player() {
        return playerController().get();
    }

    /**
     * Builds a request that is either the main-frame media address or a sub-resource on an ad
     * host. The remaining methods return fixed values: no redirect, no gesture, GET and no
     * headers.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(mainFrame ? "http://cdn.example/film.mp4" : "http://ads.example/banner.js");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String text(WebViewActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playerFollowsTheVideoAndItsControlsSendScripts() {
        WebViewActivity player = player();
        WebView webView = player.findViewById(R.id.webView);
        assertEquals("Film", text(player, R.id.movieTitleWV));
        assertEquals("http://cdn.example/film.mp4", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Once the page has finished, a link on the media host stays in the WebView, while a link
        // to another host is overridden and not loaded there.
        client.onPageFinished(webView, "http://cdn.example/film.mp4");
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://cdn.example/film.mp4?part=2"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://ads.example/offer"));

        // 30 of 120 seconds is a quarter, and progress 250 matches a 0 to 1000 scale, since 30 /
        // 120 * 1000 = 250. The label shows the same position as 00m 30s.
        player.onVideoProgressChanged("30", "120");
        assertEquals(250, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
        assertEquals("00m 30s", text(player, R.id.currentTime));

        // The forward button runs a script that adds 10 to the video's currentTime and appends +10
        // to the time label.
        player.findViewById(R.id.forwardTenSec).performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(".currentTime + 10;"));
        assertEquals("00m 30s +10", text(player, R.id.currentTime));

        // The play and pause button alternates: the first press sends pause and the second sends
        // play.
        player.findViewById(R.id.playPauseWV).performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("pause();"));
        player.findViewById(R.id.playPauseWV).performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("play();"));

        // Back asks for confirmation. The positive button finishes the player once the main looper
        // has run the queued work.
        player.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void loadErrorOffersARetry() {
        ActivityController<WebViewActivity> controller = playerController();
        WebViewActivity player = controller.get();
        WebView webView = player.findViewById(R.id.webView);
        // Error code -2 is WebViewClient's host lookup failure, paired with a matching
        // description.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error on a sub-resource is ignored: the media address stays loaded and no dialog
        // appears.
        client.onReceivedError(webView, request(false), error);
        assertEquals("http://cdn.example/film.mp4", shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // An error on the main frame blanks the WebView with about:blank and shows the retry
        // dialog.
        client.onReceivedError(webView, request(true), error);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After the neutral button, a pause and resume must show the dialog again. Its positive
        // button then reloads the media address.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        AlertDialog afterReport = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(afterReport.isShowing());
        afterReport.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://cdn.example/film.mp4", shadowOf(webView).getLastLoadedUrl());
        // Once the media page has finished loading, a pause and resume no longer shows the dialog.
        client.onPageFinished(webView, "http://cdn.example/film.mp4");
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
