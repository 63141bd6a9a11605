/*
 * A test run by hand that drives the app from wiped preferences through the intro's skip button to
 * the movie grid, prints the toolbar title and each loaded card title, and saves a PNG of the
 * whole window. It reuses StartJobTest's launcher intent and the base class's helpers; native
 * graphics and the fixed 411 by 731 dp screen make the drawing real and its size known.
 */
package tv.filma24.jbu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import tv.filma24.jbu.activities.IntroActivity;
import tv.filma24.jbu.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the app as its launcher does, skips the intro as a user
 * would, prints the grid's first page and writes a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp extends SiteTestBase {

    @Test
    public void start() throws Exception {
        // Clearing undoes the first_run false that skipIntro wrote, so this launch takes the
        // first-run path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivity first = startMain(StartJobTest.launcherIntent());
        // The first MainActivity only hands over to the intro, whose intent is taken from the
        // shadow and built by hand.
        Intent intro = shadowOf(first).getNextStartedActivity();
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        MainActivity main = startMain(shadowOf(introActivity).getNextStartedActivity());
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (String title : loadedTitles(main)) {
            System.out.println("Card: " + title);
        }
        // The extra second and looper run give late background results time to reach the main
        // thread and be applied before the window is drawn.
        Thread.sleep(1000);
        waitUntil(() -> true);
        View window = main.getWindow().getDecorView();
        // Sized to the laid-out decor view, so the picture covers the full window at the
        // configured screen size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (OutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screenshot.png");
    }
}
