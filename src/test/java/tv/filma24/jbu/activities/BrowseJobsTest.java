/*
 * Drives MainActivity under Robolectric against the fake site from SiteTestBase and checks how the
 * movie grid is browsed: paging on scroll, refresh, recovery after the site goes down, drawer
 * genres with their toolbar colour, the sort orders and search. Each test starts the activity,
 * lets the grid fill, then reads the requests the site recorded to prove which page and query were
 * asked for. The last test needs no activity and only checks how FullMovie combines a listed movie
 * with its detailed counterpart.
 */
package tv.filma24.jbu.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.api.objects.movies.DetailedMovie;
import tv.filma24.jbu.api.objects.movies.Movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends SiteTestBase {

    /**
     * Scans the recorded requests from newest to oldest, so the most recent paging request wins;
     * requests whose path lacks /page/ are skipped. Returns null if no paging request was made.
     */
    private static URI lastRequest() {
        List<URI> requests = site.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getPath().contains("/page/")) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void allMoviesPageScrollRefreshAndServerError() throws Exception {
        MainActivity main = startMain(new Intent());
        // The first page holds 20 titles. Scrolling past the end makes the grid ask for the next
        // page, which adds 5 more, so a count of 25 means the last page has arrived.
        assertEquals(20, loadedTitles(main).size());

        RecyclerView grid = main.findViewById(R.id.movieGrid);
        // A 100000-pixel scroll is far beyond any page height, so the grid is forced to its end
        // and the next page is requested.
        grid.smoothScrollBy(0, 100000);
        waitUntil(() -> grid(main).getItemCount() == 25);
        List<String> both = loadedTitles(main);
        assertEquals(25, both.size());
        assertEquals("Kthimi i Heroit", both.get(24));
        // After the short second page the static END_OF_PAGE flag must be set, so no further page
        // is requested.
        assertTrue(MainActivity.END_OF_PAGE);

        // A second activity is started while END_OF_PAGE is still set by the first, and its grid
        // must still page from 20 to 25.
        MainActivity again = startMain(new Intent());
        assertEquals(20, loadedTitles(again).size());
        ((RecyclerView) again.findViewById(R.id.movieGrid)).smoothScrollBy(0, 100000);
        waitUntil(() -> grid(again).getItemCount() == 25);

        // Refreshing drops the appended second page and reloads only the first 20 titles.
        main.refresh(null);
        assertEquals(20, loadedTitles(main).size());

        // With the site unavailable, a refresh must leave the grid empty and show the gridEmpty
        // view; once the site is back, the noMoviesButton retry must reload the grid and hide that
        // view again.
        site.setAvailable(false);
        main.refresh(null);
        assertEquals(0, loadedTitles(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridEmpty).getVisibility());
        site.setAvailable(true);
        main.findViewById(R.id.noMoviesButton).performClick();
        assertEquals(20, loadedTitles(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.gridEmpty).getVisibility());
    }

    @Test
    public void everyDrawerGenreLoadsItsPageInItsColour() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        // The three arrays run in parallel: index i pairs a drawer item with its GENRE constant
        // and its toolbar colour. A new genre has to be added to all three at the same position.
        int[] items = {R.id.genre_action, R.id.genre_adventure, R.id.genre_animated, R.id.genre_comedy, R.id.genre_crime,
                R.id.genre_drama, R.id.genre_fantasy, R.id.genre_horror, R.id.genre_romance, R.id.genre_sport, R.id.genre_western};
        String[][] genres = {MainActivity.GENRE_ACTION, MainActivity.GENRE_ADVENTURE, MainActivity.GENRE_ANIMATED,
                MainActivity.GENRE_COMEDY, MainActivity.GENRE_CRIME, MainActivity.GENRE_DRAMA, MainActivity.GENRE_FANTASY,
                MainActivity.GENRE_HORROR, MainActivity.GENRE_ROMANCE, MainActivity.GENRE_SPORT, MainActivity.GENRE_WESTERN};
        int[] colours = {R.color.action, R.color.adventure, R.color.animated, R.color.comedy, R.color.crime, R.color.drama,
                R.color.fantasy, R.color.horror, R.color.romance, R.color.sport, R.color.western};
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < items.length; i++) {
            drawerSelect(main, items[i]);
            List<String> titles = loadedTitles(main);
            // Each GENRE constant is a pair. Element 1 is the path segment of the request, so the
            // first page is /segment/page/1. Element 0 is the display name, used for the toolbar
            // title and for matching movie categories.
            assertEquals("/" + genres[i][1] + "/page/1", lastRequest().getPath());
            assertTrue(genres[i][0], !titles.isEmpty());
            for (int m = 0; m < titles.size(); m++) {
                // Every listed movie must carry the genre's display name among its categories,
                // which shows that the grid holds only that genre's page.
                assertTrue(titles.get(m), grid(main).getMovie(m).getCategories().contains(genres[i][0]));
            }
            assertEquals(genres[i][0], toolbar.getTitle());
            // The toolbar background is cast to ColorDrawable, so a genre switch must set a plain
            // colour and not some other drawable.
            assertEquals(ContextCompat.getColor(main, colours[i]), ((ColorDrawable) toolbar.getBackground()).getColor());
        }
    }

    @Test
    public void latestAndMostPopularFollowTheSitesSort() throws Exception {
        MainActivity main = startMain(new Intent());
        loadedTitles(main);
        // Latest and most popular are the same listing with different sort queries, sort=new and
        // sort=most-view. The expected first title of each shows that the sort was applied.
        drawerSelect(main, R.id.nav_latest);
        List<String> latest = loadedTitles(main);
        assertEquals("sort=new", lastRequest().getQuery());
        assertEquals("Natë e Nxehtë", latest.get(0));
        drawerSelect(main, R.id.nav_most_popular);
        List<String> popular = loadedTitles(main);
        assertEquals("sort=most-view", lastRequest().getQuery());
        assertEquals("Vera në Durrës", popular.get(0));
        assertEquals(main.getString(R.string.most_popular_movies), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void searchIntentListsMatchesAndIgnoresAnEmptyQuery() throws Exception {
        // The controller is kept so that newIntent can deliver search intents to the activity that
        // is already running.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent());
        MainActivity main = startMain(controller);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ma"));
        // The query ma also matches Rruga e Maleve, where the letters appear only as Ma, so
        // matching ignores case; results keep the site's order.
        assertEquals(Arrays.asList("Rruga e Maleve", "Dasma e Madhe", "Magjistari", "Maratona"), loadedTitles(main));
        // The request count is taken first so the test can prove that an empty query sends nothing
        // and keeps the previous four results.
        int requests = site.requests().size();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        assertEquals(4, loadedTitles(main).size());
        assertEquals(requests, site.requests().size());
    }

    @Test
    public void aListedMovieWithoutAPosterStyleKeepsItsDetails() {
        // Only the title is set on the listed movie, and quality and rating are set only on the
        // detailed one. The asserts therefore show that FullMovie takes those two values from the
        // detailed part.
        Movie listed = new Movie();
        listed.movieTitle = "Film";
        DetailedMovie detailed = new DetailedMovie();
        detailed.movieQuality = "HD";
        detailed.movieImdbRating = "7.0";
        FullMovie movie = new FullMovie(listed, detailed);
        assertEquals("HD", movie.getQuality());
        assertEquals("7.0", movie.getImdbRating());
    }
}
