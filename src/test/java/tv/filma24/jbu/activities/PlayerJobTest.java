package tv.filma24.jbu.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.filma24.jbu.R;
import tv.filma24.jbu.nginx.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    private static WebViewActivity player() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("mediaUrl", "http://cdn.example/film.mp4").putExtra("movieTitle", "Film");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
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
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://cdn.example/film.mp4");

        player.onVideoProgressChanged("30", "120");
        assertEquals(250, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
        assertEquals("00m 30s", text(player, R.id.currentTime));

        player.findViewById(R.id.forwardTenSec).performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(".currentTime + 10;"));
        assertEquals("00m 30s +10", text(player, R.id.currentTime));

        player.findViewById(R.id.playPauseWV).performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("pause();"));
        player.findViewById(R.id.playPauseWV).performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("play();"));

        player.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void loadErrorOffersARetry() {
        WebViewActivity player = player();
        WebView webView = player.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://cdn.example/film.mp4", shadowOf(webView).getLastLoadedUrl());
    }
}
