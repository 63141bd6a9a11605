/*
 * Checks that an erotic card is covered by the restrictContent overlay while the
 * movie_adult_content preference is off, that tapping the overlay opens settings, and that a grid
 * loaded after the preference is turned on shows the card uncovered.
 */
package tv.filma24.jbu.activities;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdultOverlayJobTest extends SiteTestBase {

    @Test
    public void eroticCardsAreCoveredUntilAdultContentIsOn() throws Exception {
        MainActivity main = startMain(new Intent());
        // Position 11 of the first page holds the erotic title, while card 0 is an ordinary one
        // checked for contrast.
        assertEquals("Natë e Nxehtë", loadedTitles(main).get(11));
        assertEquals(View.GONE, card(main, 0).findViewById(R.id.restrictContent).getVisibility());
        View overlay = card(main, 11).findViewById(R.id.restrictContent);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("movie_adult_content", true).commit();
        // A new MainActivity loads the grid again, now with the preference on.
        MainActivity adult = startMain(new Intent());
        // Called only to wait until the grid has finished loading.
        loadedTitles(adult);
        assertEquals(View.GONE, card(adult, 11).findViewById(R.id.restrictContent).getVisibility());
    }
}
