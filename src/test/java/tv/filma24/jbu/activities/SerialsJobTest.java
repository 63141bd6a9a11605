/*
 * Drives the main screen through its serials list in Robolectric: the drawer switches to serials,
 * a serial's card opens its episode list, an episode's card starts the details screen and is
 * remembered as the serial's last episode, and back returns to the serial list. Titles, waiting
 * and worker-thread reads go through the SiteTestBase helpers. The second test stores the
 * ascending-order preference before the screen starts.
 */
package tv.filma24.jbu.activities;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.room.AppDatabase;
import tv.filma24.jbu.room.Episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SerialsJobTest extends SiteTestBase {

    @Test
    public void serialEpisodesAreListedRememberedAndBackReturnsToSerials() throws Exception {
        final MainActivity main = startMain(new Intent());
        // The first list is read and its titles are dropped; the assertions begin with the serials
        // list.
        loadedTitles(main);
        drawerSelect(main, R.id.nav_serials);
        assertEquals(Arrays.asList("Familja", "Lagjja", "Shkolla"), loadedTitles(main));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_serials), toolbar.getTitle());

        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        View query = search.getActionView().findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The serial card is clicked while the search field holds focus, and focus is cleared only
        // afterwards, so the episode list has to load with the search view still expanded.
        assertTrue(query.requestFocus());
        card(main, 0).performClick();
        query.clearFocus();
        List<String> episodes = loadedTitles(main);
        assertEquals("Familja", toolbar.getSubtitle());
        assertEquals(6, episodes.size());
        // Newest first by default: index 0 is Sezoni 2 Episodi 3, so the card at index 1 clicked
        // below is Sezoni 2 Episodi 2, which the menu shows as S2 E2.
        assertEquals("Sezoni 2 Episodi 3", episodes.get(0));

        card(main, 1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        final MenuItem lastEpisode = toolbar.getMenu().findItem(R.id.serial_last_episode);
        waitUntil(() -> lastEpisode.isVisible());
        assertEquals("S2 E2", lastEpisode.getTitle());
        // The query runs through onWorker, off the main thread, because Room refuses main-thread
        // queries by default.
        Episode stored = onWorker(() -> AppDatabase.getAppDatabase(main).episodeInterface().findEpisodeFromSerial("Familja"));
        assertEquals("Sezoni 2 Episodi 2", stored.getTitle());

        main.onBackPressed();
        assertEquals(Arrays.asList("Familja", "Lagjja", "Shkolla"), loadedTitles(main));
        assertEquals("", toolbar.getSubtitle());
    }

    @Test
    public void ascendingSettingReversesTheSitesEpisodeOrder() throws Exception {
        // commit writes synchronously, so the value is stored before MainActivity starts and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serial_episodes_order", "ASC").commit();
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        drawerSelect(main, R.id.nav_serials);
        loadedTitles(main);
        card(main, 1).performClick();
        assertEquals(Arrays.asList("Sezoni 1 Episodi 1", "Sezoni 1 Episodi 2", "Sezoni 1 Episodi 3", "Sezoni 1 Episodi 4"),
                loadedTitles(main));
        assertTrue(MainActivity.EPISODES_ORDER_ASC);
    }
}
