package tv.filma24.jbu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import streamsite.SiteServer;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.adapters.MovieAdapter;
import tv.filma24.jbu.api.main.ScrapeWorker;
import tv.filma24.jbu.room.AppDatabase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the site stand-in once, lets each test begin past the first-run intro, and waits for the
 * app's background work by running the main looper until a condition holds.
 */
public abstract class SiteTestBase {

    protected static SiteServer site;
    /**
     * The crash handler App installed. Tests run without it, as it ends the process on any stray
     * background exception; the crash test calls it directly.
     */
    protected Thread.UncaughtExceptionHandler appErrorHandler;

    @BeforeClass
    public static void startSite() throws Exception {
        site = SiteServer.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void skipIntro() {
        appErrorHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).commit();
    }

    @After
    public void resetApp() throws Exception {
        site.setAvailable(true);
        ScrapeWorker.destroyScrapeService();
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Dropped, not closed: an app thread may still be opening it, and Room 1.1.1's close can
        // deadlock with that.
        instance.set(null, null);
        // A new test is a new process: MainActivity's process-wide statics start over.
        MainActivity.LAST_SERIAL = null;
        Field disabled = MainActivity.class.getDeclaredField("APP_DISABLED");
        disabled.setAccessible(true);
        disabled.set(null, false);
        MainActivity.LOAD_SERIAL_ON_RETURN = null;
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Starts MainActivity. onCreate posts the spinner's start to after the first layout pass; when
     * the local site answers the first page before that pass, the spinner stays on, so once the
     * site has gone quiet with a filled grid it is switched off as the user would by looking.
     */
    protected static MainActivity startMain(Intent intent) throws Exception {
        return startMain(Robolectric.buildActivity(MainActivity.class, intent));
    }

    protected static MainActivity startMain(ActivityController<MainActivity> controller) throws Exception {
        MainActivity main = controller.setup().get();
        int requests;
        do {
            requests = site.requests().size();
            Thread.sleep(300);
            waitUntil(() -> true);
        } while (requests != site.requests().size());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        if (grid(main) != null && grid(main).getItemCount() > 0) {
            swipe.setRefreshing(false);
        }
        return main;
    }

    protected static MovieAdapter grid(Activity activity) {
        return (MovieAdapter) ((RecyclerView) activity.findViewById(R.id.movieGrid)).getAdapter();
    }

    /**
     * Runs a database call off the main thread, as Room requires.
     */
    protected static <T> T onWorker(Callable<T> call) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(call).get();
    }

    protected static View card(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.movieGrid);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void drawerSelect(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Waits until the grid's request has finished, then gives the titles it shows.
     */
    protected static List<String> loadedTitles(final MainActivity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing();
            }
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid(activity).getItemCount(); i++) {
            titles.add(grid(activity).getMovie(i).getTitle());
        }
        return titles;
    }
}
