/*
 * Covers MainActivity's behaviour around the grid. This includes the drawer header's pro status
 * and remote config values that force an update, disable the listings or send requests to a server
 * address. It also covers drawer actions that start other screens, launcher shortcuts, crash
 * restarts, back-press handling and the rate prompt. Remote config is set through Firebase's
 * defaults before startMain, so each value applies to the next activity started. Drawer tests open
 * the drawer, let its slide settle, select an item and wait until it is closed before reading the
 * started intent.
 */
package tv.filma24.jbu.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.net.URI;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.billing.BillingActivity;
import tv.filma24.jbu.helpers.GlobalErrorHandler;
import tv.filma24.jbu.helpers.RemoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends SiteTestBase {

    /**
     * Returns the drawer only after its slide has fully opened, so callers act on a settled state.
     */
    private static DrawerLayout openDrawer(MainActivity main) throws Exception {
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer, true);
        return drawer;
    }

    /**
     * Runs the drawer's slide, which moves on each drawing pass, until it is open or closed.
     */
    private static void settle(final DrawerLayout drawer, final boolean open) throws Exception {
        // The close condition uses isDrawerVisible, which is stricter than not being open, so a
        // drawer still sliding shut keeps the wait going.
        waitUntil(() -> {
            drawer.computeScroll();
            return open ? drawer.isDrawerOpen(GravityCompat.START) : !drawer.isDrawerVisible(GravityCompat.START);
        });
    }

    /**
     * Reads the next started activity only after the drawer is out of sight; Robolectric returns
     * null there if the item started nothing.
     */
    private static Intent fromDrawer(MainActivity main, int item) throws Exception {
        final DrawerLayout drawer = openDrawer(main);
        drawerSelect(main, item);
        settle(drawer, false);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns null while no snackbar is shown, because its text view is only found then.
     */
    private static String snackbar(MainActivity main) {
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Starts from the app's default configuration, then overrides key with value and applies each
     * further key and value pair in more. For example, (a, 1, b, true) sets a to 1 and b to true.
     * more needs an even length, or the loop indexes past its end. The values are set as defaults,
     * so no fetch is needed.
     */
    private static void remoteConfig(String key, Object value, Object... more) {
        HashMap<String, Object> config = RemoteConfig.getDefaultConfiguration();
        config.put(key, value);
        for (int i = 0; i < more.length; i += 2) {
            config.put((String) more[i], more[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaults(config);
    }

    @Test
    public void proStatusIsFreeOnTheNextDrawerOpen() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header status starts empty and is filled the next time the drawer opens. With no
        // purchase it reads as free, and both static pro flags stay false.
        assertEquals("", ((TextView) header.findViewById(R.id.header_pro_status)).getText().toString());
        openDrawer(main);
        assertEquals(main.getString(R.string.billing_sub_free), ((TextView) header.findViewById(R.id.header_pro_status)).getText().toString());
        assertFalse(MainActivity.APP_PRO_VERSION_PURCHASED);
        assertFalse(MainActivity.SHOULD_UPDATE_PRO_STATUS);
    }

    @Test
    public void remoteMinimumVersionAboveTheAppsShowsTheUpdateDialogAndAnnouncement() throws Exception {
        // A minimum version of 10001 with the update marked required makes startup show the urgent
        // update dialog, and the drawer then shows the announcement container.
        remoteConfig("force_update_min_version", 10001, "force_update_required", true);
        MainActivity main = startMain(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.app_update_urgent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        openDrawer(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.announcementContainer).getVisibility());
    }

    @Test
    public void withDefaultsNoUpdateIsSignalledAndDisabledSettingsEmptyTheGrid() throws Exception {
        MainActivity main = startMain(new Intent());
        // With the defaults, no dialog is shown and the grid loads. After app_settings_disabled is
        // set, a new activity shows an empty grid and the gridEmpty view instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(20, loadedTitles(main).size());
        remoteConfig("app_settings_disabled", true);
        MainActivity disabled = startMain(new Intent());
        assertEquals(0, loadedTitles(disabled).size());
        assertEquals(View.VISIBLE, disabled.findViewById(R.id.gridEmpty).getVisibility());
    }

    @Test
    public void directIpRequestsGoToTheRemoteServerAddress() throws Exception {
        // Clicking the direct IP preference in a settings screen turns it on. The refresh must
        // then request the first page over http from the configured server address.
        remoteConfig("default_cloudflare_server", "192.0.2.44");
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((tv.filma24.jbu.fragments.SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("app_use_direct_ip_connection").performClick();
        main.refresh(null);
        assertEquals(20, loadedTitles(main).size());
        assertTrue(site.requests().contains(URI.create("http://192.0.2.44/page/1")));
    }

    @Test
    public void drawerActionsShareFeedbackRateAndOpenScreensAfterClosing() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        Intent share = fromDrawer(main, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent feedback = ((Intent) fromDrawer(main, R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("message/rfc822", feedback.getType());
        // The feedback mail body includes the app version, followed by the device manufacturer on
        // the next line.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 2.0\nManufacturer: "));
        assertEquals("market://details?id=tv.filma24.jbu", fromDrawer(main, R.id.nav_rate).getDataString());

        // With activity checks on, Robolectric fails any start whose intent nothing resolves. Only
        // the web store link is given a resolver here, so ratePlayStore must end up opening that
        // link. The checks are turned off again for the remaining drawer items.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tv.filma24.jbu"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        main.ratePlayStore();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Intent about = fromDrawer(main, R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the intent the drawer started, and all its texts are
        // gathered to find the app name and version.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(aboutActivity.getWindow().getDecorView(), texts);
        assertTrue(texts.containsAll(Arrays.asList("FILMA24", "2.0")));
        assertEquals(BillingActivity.class.getName(), fromDrawer(main, R.id.nav_purchase).getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), fromDrawer(main, R.id.nav_favorites).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), fromDrawer(main, R.id.nav_settings).getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and adds the text of each TextView, Button subclasses
     * included, in child order; other leaf views add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void declaredShortcutsOpenWhatTheyName() throws Exception {
        List<String> actions = new ArrayList<>();
        // Reads the action of each intent element in the shortcuts XML, in declared order, taking
        // the attribute from the Android namespace.
        XmlResourceParser shortcuts = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.shortcuts);
        for (int event = shortcuts.next(); event != XmlPullParser.END_DOCUMENT; event = shortcuts.next()) {
            if (event == XmlPullParser.START_TAG && shortcuts.getName().equals("intent")) {
                actions.add(shortcuts.getAttributeValue("http://schemas.android.com/apk/res/android", "action"));
            }
        }
        // Each action is then sent to a new MainActivity. FAVORITES starts the favourites screen
        // while the grid still loads 20 movies, and SERIALS lists the serials. LATEST sorts newest
        // first, checks its drawer item and still pages past 20. MOVIES shows the default listing.
        assertEquals(Arrays.asList("FAVORITES", "SERIALS", "LATEST", "MOVIES"), actions);

        MainActivity favorites = startMain(new Intent("FAVORITES"));
        assertEquals(FavoriteActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, loadedTitles(favorites).size());
        MainActivity serials = startMain(new Intent("SERIALS"));
        assertEquals(Arrays.asList("Familja", "Lagjja", "Shkolla"), loadedTitles(serials));
        MainActivity latest = startMain(new Intent("LATEST"));
        assertEquals("Natë e Nxehtë", loadedTitles(latest).get(0));
        assertTrue(((NavigationView) latest.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_latest).isChecked());
        ((RecyclerView) latest.findViewById(R.id.movieGrid)).smoothScrollBy(0, 100000);
        waitUntil(() -> grid(latest).getItemCount() > 20);
        assertEquals(latest.getString(R.string.latest_movies), ((Toolbar) latest.findViewById(R.id.toolbar)).getTitle());
        MainActivity movies = startMain(new Intent("MOVIES"));
        assertEquals("Hija e Qytetit", loadedTitles(movies).get(0));
    }

    @Test
    public void crashSchedulesARestartThatShowsTheCrashSnackbar() throws Exception {
        assertTrue(appErrorHandler instanceof GlobalErrorHandler);
        // A security manager that refuses only exit turns a System.exit call into a
        // SecurityException carrying the status. This lets the handler's exit code, expected to be
        // 2, be checked without ending the test process. Every other permission check passes.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            appErrorHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException exit) {
            assertEquals("exit 2", exit.getMessage());
        } finally {
            // Clearing the security manager in finally keeps it from affecting later tests,
            // whatever the handler did.
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The handler must have scheduled an alarm whose pending intent restarts MainActivity with
        // crash set to true. Starting that intent must show the crash snackbar.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("crash", false));
        MainActivity main = startMain(restart);
        assertEquals(main.getString(R.string.app_error_crash), snackbar(main));
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPresses() throws Exception {
        final MainActivity main = startMain(new Intent());
        loadedTitles(main);
        DrawerLayout drawer = openDrawer(main);
        // The first back press only closes the open drawer and shows no snackbar. The second shows
        // the press-again snackbar without finishing, and the third finishes the activity.
        main.onBackPressed();
        settle(drawer, false);
        assertNull(snackbar(main));
        main.onBackPressed();
        waitUntil(() -> snackbar(main) != null);
        assertEquals(main.getString(R.string.press_back_twice_to_close), snackbar(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogShowsOnTheLaunchThatMeetsSixLaunchesAndThreeDays() throws Exception {
        // Five plain launches pass without a prompt while the install date is still recent.
        for (int launch = 1; launch <= 5; launch++) {
            loadedTitles(startMain(new Intent()));
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Backdating the install by three days plus one minute (259200000 ms plus 60000 ms) makes
        // the time condition hold. commit writes synchronously, so the next launch sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_rate", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000).commit();
        // A launch carrying the crash extra shows no prompt. The following plain launch shows
        // exactly one rate dialog.
        MainActivity crashed = startMain(new Intent().putExtra("crash", true));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        loadedTitles(crashed);
        startMain(new Intent());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
    }
}
