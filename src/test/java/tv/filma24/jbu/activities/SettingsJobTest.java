/*
 * Clicks each preference on the settings screen in Robolectric and checks the static flag on
 * MainActivity that the click sets and the summary the preference then shows. It ends by putting a
 * file in the cache directory and clearing the cache through the confirmation dialog.
 */
package tv.filma24.jbu.activities;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import tv.filma24.jbu.fragments.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void eachSettingUpdatesItsFlagAndSummaryAndCacheIsCleared() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        TwoStatePreference player = (CheckBoxPreference) settings.findPreference("app_open_internal_player");
        player.performClick();
        assertFalse(MainActivity.INTERNAL_MOVIE_PLAYER);
        assertEquals("Filmat do të hapen nëpërmjet një programi tjetër.", player.getSummary());

        TwoStatePreference downloads = (TwoStatePreference) settings.findPreference("app_open_internal_download_manager");
        downloads.performClick();
        assertTrue(MainActivity.INTERNAL_DOWNLOAD_MANAGER);

        TwoStatePreference directIp = (TwoStatePreference) settings.findPreference("app_use_direct_ip_connection");
        directIp.performClick();
        assertTrue(MainActivity.DIRECT_IP_CONNECTION);
        assertEquals("Po përdoret lidhja alternative.", directIp.getSummary());

        // Cleared first, so the assertion below can only pass if the adult-content click sets it.
        MainActivity.SHOULD_REFRESH_MOVIES = false;
        ((TwoStatePreference) settings.findPreference("movie_adult_content")).performClick();
        assertTrue(MainActivity.ADULT_CONTENT_ENABLED);
        assertTrue(MainActivity.SHOULD_REFRESH_MOVIES);

        ListPreference order = (ListPreference) settings.findPreference("serial_episodes_order");
        // setValue stores the value without running the change listener that a user's pick would
        // run, so these assertions need the screen to react to the stored value itself.
        order.setValue("ASC");
        assertTrue(MainActivity.EPISODES_ORDER_ASC);
        assertEquals("Episodet renditen kronologjikisht.", order.getSummary());

        File cached = new File(activity.getCacheDir(), "posters/p.png");
        // Both calls must succeed. The file sits in a new subfolder, so clearing has a nested
        // folder to remove before listFiles can report zero entries.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        Preference cache = settings.findPreference("app_cache");
        cache.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work that the dialog click posted to the main looper is run before the directory and the
        // summary are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getCacheDir().listFiles().length);
        assertEquals("Memorja cache u pastrua me sukses.", cache.getSummary());
    }
}
