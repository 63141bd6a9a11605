/*
 * Checks the first-run path: with cleared preferences MainActivity finishes at once and starts
 * IntroActivity, skipping the intro stores first_run as false and starts MainActivity, and a later
 * launch stays open with a full grid and the movies title.
 */
package tv.filma24.jbu;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.filma24.jbu.activities.IntroActivity;
import tv.filma24.jbu.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends SiteTestBase {

    /**
     * An explicit MAIN and LAUNCHER intent for MainActivity, as the home screen would send;
     * StartApp uses it too.
     */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    @Test
    public void firstRunShowsIntroAndSkipLeadsToTheGrid() throws Exception {
        // Clearing removes the first_run false that skipIntro wrote, so this launch counts as the
        // first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivity first = startMain(launcherIntent());
        assertTrue(first.isFinishing());
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(introActivity.isFinishing());
        // With true as the default, the check passes only if skip really wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(introActivity).getBoolean("first_run", true));
        Intent next = shadowOf(introActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A new launcher intent rather than the intro's, so only the stored flag decides that the
        // intro is not shown again.
        MainActivity main = startMain(launcherIntent());
        assertFalse(main.isFinishing());
        // Twenty cards are expected from the first page once loading has finished.
        assertEquals(20, loadedTitles(main).size());
        assertEquals(main.getString(R.string.app_movies), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }
}
