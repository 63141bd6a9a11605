/*
 * Follows a movie from the grid into MovieDetailsActivity and on to the video fetcher. It checks
 * the detail fields, the trailer link, the provider dialog behind the watch button, the no-links
 * snackbar, and when ShortScraper reports watch links. Details are opened by clicking a card and
 * building the activity from the intent that click started. The last test replaces RxJava's io
 * scheduler so that redirect tasks run only when, and in the order, the test chooses.
 */
package tv.filma24.jbu.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.api.redirects.ShortScraper;
import tv.filma24.jbu.api.redirects.VideoFetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsJobTest extends SiteTestBase {

    /**
     * Clicks the grid card and builds the details screen from the intent the click started, so the
     * screen receives exactly what the grid sends.
     */
    static MovieDetailsActivity openDetails(MainActivity main, int position) throws Exception {
        card(main, position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        waitUntil(() -> true);
        return details;
    }

    static String text(MovieDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheMovieAndWatchResolvesLinksThroughTheAdGate() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        final MovieDetailsActivity details = openDetails(main, 0);
        assertEquals("Hija e Qytetit", text(details, R.id.movieTitle));
        assertEquals("Aksion, Krim", text(details, R.id.movieGenres));
        assertEquals("5.0", text(details, R.id.movieRating));
        assertEquals("HD", text(details, R.id.movieQuality));
        assertEquals("2010", text(details, R.id.movieReleaseDate));
        assertEquals("85 min", text(details, R.id.movieDuration));
        assertEquals("Përshkrim i filmit Hija e Qytetit.", text(details, R.id.description));
        // The three watch links arrive in the background after the screen appears, so the test
        // waits for all of them before opening the provider dialog.
        waitUntil(() -> details.fullMovie.getMovieWStrings().size() == 3);

        details.findViewById(R.id.trailerPlayButton).performClick();
        // The trailer opens through the vnd.youtube scheme followed by the trailer's id.
        assertEquals("vnd.youtube:tr0000", shadowOf(details).getNextStartedActivity().getDataString());

        details.findViewById(R.id.watchButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView providers = dialog.getListView();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < providers.getAdapter().getCount(); i++) {
            shown.add(providers.getAdapter().getItem(i));
        }
        assertTrue(shown.containsAll(java.util.Arrays.asList("STREAMANGO", "THEVIDEO", "VIDTO")));
        // STREAMANGO is preselected, so pressing the positive button without picking a provider
        // sends its link.
        assertEquals(shown.indexOf("STREAMANGO"), providers.getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);

        // The video fetcher receives the provider name, the embed address to fetch and watchMovie
        // set to true.
        Intent fetch = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoFetcher.class.getName(), fetch.getComponent().getClassName());
        assertEquals("STREAMANGO", fetch.getStringExtra("urlProvider"));
        assertEquals("http://streamango.example/embed/hija-0", fetch.getStringExtra("urlFetch"));
        assertTrue(fetch.getBooleanExtra("watchMovie", false));
    }

    @Test
    public void aMovieWithoutLinksShowsTheNoLinksSnackbar() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent());
        MainActivity main = startMain(controller);
        // The first result for Kthimi is a movie with no links, so confirming the download ends in
        // the no-links snackbar.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Kthimi"));
        loadedTitles(main);
        MovieDetailsActivity details = openDetails(main, 0);
        details.findViewById(R.id.downloadButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals(details.getString(R.string.app_error_no_links_for_movie),
                ((TextView) details.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void watchLinksAreReportedOnceEveryRedirectHasAnsweredOrWhenThereAreNone() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        final FullMovie movie = grid(main).getMovie(0);
        // The redirects answer last first: each request's task waits here and runs in reverse.
        final List<Runnable> requests = Collections.synchronizedList(new ArrayList<Runnable>());
        // Each io task is queued in requests instead of running, so the scraper's redirects stay
        // pending until the loop below runs them.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(requests::add));
        final List<Integer> linksWhenReported = new ArrayList<>();
        try {
            ShortScraper scraper = new ShortScraper();
            // Each time the scraper reports, the listener records how many watch links the movie
            // holds. This shows whether the report waited for every redirect.
            scraper.setRedirectListener(status -> linksWhenReported.add(movie.getMovieWatchLinks().size()));
            scraper.getWatchLinks(movie);
            // Running the queued tasks from last to first makes the redirects answer out of order.
            // There must still be exactly one report, and it must be made with all 3 links.
            for (int i = requests.size() - 1; i >= 0; i--) {
                requests.get(i).run();
            }
            assertEquals(Arrays.asList(3), linksWhenReported);

            // An empty FullMovie must be reported at once, which adds a second entry without any
            // queued task being run.
            scraper.getWatchLinks(new FullMovie());
            assertEquals(2, linksWhenReported.size());
        } finally {
            // Clearing the handler in finally gives later tests RxJava's normal io scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }
}
