/*
 * Preference screen that loads its entries from an XML resource, copies each changed preference
 * into static flags on MainActivity, and rewrites that entry's summary to describe the new state.
 * The shared-preference listener and the cache entry's click listener are attached in onResume and
 * detached in onPause, so changes made while the screen is paused do not reach
 * onSharedPreferenceChanged. Clearing the cache goes through a confirmation dialog, and its
 * buttons set the cache entry's summary to the outcome.
 */
package tv.filma24.jbu.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;

import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import tv.filma24.jbu.R;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.api.main.ScrapeWorker;
import tv.filma24.jbu.helpers.AppCacheManager;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Default shared preferences for the activity, assigned in onCreatePreferencesFix; the change
     * callback receives its own instance as a parameter, which shadows this field.
     */
    SharedPreferences sharedPreferences;

    /**
     * Activity the fragment is attached to when preferences are created; it is also the context
     * for the cache confirmation dialog.
     */
    private Context settingsContext;

    @Override public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_preferences, rootKey);

        settingsContext = getActivity();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(settingsContext);

        // Below API level 19 the download-manager checkbox stays visible but cannot be toggled, so
        // the user cannot switch it from this screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findPreference("app_open_internal_download_manager").setEnabled(false);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause; without that pair the
        // fragment would keep receiving change callbacks after it leaves the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        findPreference("app_cache").setOnPreferenceClickListener(this);
    }

    @Override public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        findPreference("app_cache").setOnPreferenceClickListener(null);
    }

    /**
     * Called for every key written to these preferences, and keys without a case are ignored. Each
     * case reads the value back from the preference widget rather than from the passed
     * SharedPreferences, copies it into a MainActivity static, then updates the summary.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "app_open_internal_player":
                CheckBoxPreference internalPlayer = (CheckBoxPreference) findPreference("app_open_internal_player");
                boolean officialPlayerChecked = internalPlayer.isChecked();
                MainActivity.INTERNAL_MOVIE_PLAYER = officialPlayerChecked;
                internalPlayer.setSummary(officialPlayerChecked ? "Filmat po hapen nëpërmjet player-it zyrtar." : "Filmat do të hapen nëpërmjet një programi tjetër.");
                break;
            case "app_open_internal_download_manager":
                CheckBoxPreference internalDownloadManager = (CheckBoxPreference) findPreference("app_open_internal_download_manager");
                boolean downloadManagerChecked = internalDownloadManager.isChecked();
                MainActivity.INTERNAL_DOWNLOAD_MANAGER = downloadManagerChecked;
                internalDownloadManager.setSummary(downloadManagerChecked ? "Filmat do të shkarkohen nëpërmjet Download Manager-it zyrtar." : "Filmat do të shkarkohen nëpërmjet një programi tjetër, nëse është e mundur.");
                break;
            case "app_use_direct_ip_connection":
                SwitchPreference useDirectConnection = (SwitchPreference) findPreference("app_use_direct_ip_connection");
                boolean directConnectionChecked = useDirectConnection.isChecked();
                MainActivity.DIRECT_IP_CONNECTION = directConnectionChecked;
                ScrapeWorker.destroyScrapeService();
                useDirectConnection.setSummary(directConnectionChecked ? "Po përdoret lidhja alternative." : "Po përdoret lidhja kryesore.");
                break;
            case "movie_adult_content":
                CheckBoxPreference adultContent = (CheckBoxPreference) findPreference("movie_adult_content");
                boolean adultContentChecked = adultContent.isChecked();
                // The refresh flag is computed against the old value before that value is
                // overwritten. For example, with ADULT_CONTENT_ENABLED false and the box now
                // checked, SHOULD_REFRESH_MOVIES becomes true; setting the value already held
                // gives false.
                MainActivity.SHOULD_REFRESH_MOVIES = adultContentChecked != MainActivity.ADULT_CONTENT_ENABLED;
                MainActivity.ADULT_CONTENT_ENABLED = adultContentChecked;
                adultContent.setSummary(adultContentChecked ? "Filmat po shfaqen." : "Filmat nuk po shfaqen.");
                break;
            case "serial_episodes_order":
                ListPreference epOrder = (ListPreference) findPreference("serial_episodes_order");
                // Only the exact string ASC counts as ascending; any other list value, including a
                // different letter case, means descending.
                boolean orderAscending = epOrder.getValue().equals("ASC");
                // As in the adult-content case, the new order is compared with the old flag first
                // and stored only afterwards, so the refresh flag reflects a real change.
                MainActivity.SHOULD_REFRESH_EPISODES = orderAscending != MainActivity.EPISODES_ORDER_ASC;
                MainActivity.EPISODES_ORDER_ASC = orderAscending;
                epOrder.setSummary(orderAscending ? "Episodet renditen kronologjikisht." : "Episodet renditen kundërkronologjikisht.");
                break;
        }
    }

    /**
     * Only the cache key is handled. The dialog's outcome is reported later through the summary,
     * not through the return value, which is false on both paths.
     */
    @Override public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "app_cache":
                final Preference appCache = findPreference("app_cache");

                // Build Alert Dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(settingsContext);

                alertDialogBuilder.setMessage("A jeni të sigurt se doni të pastroni memorjen cache?")
                        .setTitle("Pastro cache")
                        .setPositiveButton("Po", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // deleteCache runs only after confirmation, and its boolean result
                                // picks between the success and failure summaries.
                                appCache.setSummary(AppCacheManager.deleteCache(getActivity()) ? "Memorja cache u pastrua me sukses." : "Memorja cache nuk mund të pastrohet!");
                            }
                        })
                        .setNegativeButton("Jo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining leaves the cache untouched and only records that
                                // choice in the summary.
                                appCache.setSummary("Memorja cache nuk u pastrua.");
                            }
                        })
                        .setCancelable(true);

                // Create and show Alert Dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            default:
                return false;
        }
        return false;
    }
}
