/*
 * Robolectric unit tests for how FullMovie merges a scraped Movie with its DetailedMovie, for its
 * round trip through DatabaseConverters, and for the favourites and episode queries on the real
 * database. merged builds the same sample movie each time, with or without watch links, and
 * closeDatabase drops the shared database after every test.
 */
package tv.filma24.jbu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.api.objects.WatchLink;
import tv.filma24.jbu.api.objects.movies.DetailedMovie;
import tv.filma24.jbu.api.objects.movies.Movie;
import tv.filma24.jbu.room.AppDatabase;
import tv.filma24.jbu.room.DatabaseConverters;
import tv.filma24.jbu.room.Episode;
import tv.filma24.jbu.room.EpisodeInterface;
import tv.filma24.jbu.room.Favorites;
import tv.filma24.jbu.room.FavoritesInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the jobs rest on: how scraped parts merge into a FullMovie, how it is stored, and the
 * favourite and episode queries.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds one sample movie; null providers leave wLinks unset, as for a page with no watch
     * links.
     */
    private static FullMovie merged(List<String> providers, List<String> urls) {
        Movie movie = new Movie();
        movie.movieTitle = "Film";
        movie.movieLink = "http://www.streamsite.example/film/";
        movie.movieCategories = Arrays.asList("Dramë", "Krim");
        // Two url() entries, of which the assertions expect the second to become the poster link.
        movie.moviePosterStyle = "background: url(a.png), url(http://x.example/p.png)";
        DetailedMovie detailed = new DetailedMovie();
        detailed.movieTrailer = "https://www.youtube.com/embed/abc/";
        detailed.movieImdbRating = "7.1";
        if (providers != null) {
            detailed.wLinks = new WatchLink();
            detailed.wLinks.linkType = providers;
            detailed.wLinks.shortLink = urls;
        }
        return new FullMovie(movie, detailed);
    }

    @After
    public void closeDatabase() throws Exception {
        // INSTANCE is private, so reflection reaches it; closing and then nulling it makes
        // getAppDatabase build a new database in the next test.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    @Test
    public void fullMovieMergesScrapedParts() {
        // Three providers but two urls: the pairs stop at the shorter list, giving two pairs, the
        // second being UPVID with u2.
        FullMovie movie = merged(Arrays.asList("VIDTO", "UPVID", "THEVIDEO"), Arrays.asList("u1", "u2"));
        assertEquals("http://x.example/p.png", movie.getLinkToImage());
        assertEquals("Dramë, Krim", movie.getAllCategories());
        // From the embed URL ending in abc/, the id abc is expected, and the thumbnail link is
        // built from it.
        assertEquals("abc", movie.getTrailerVideoId());
        assertEquals("http://img.youtube.com/vi/abc/0.jpg", movie.getTrailerImageLink());
        List<String[]> links = movie.getMovieWStrings();
        assertEquals(2, links.size());
        assertArrayEquals(new String[]{"UPVID", "u2"}, links.get(1));

        // Without watch links the list is empty rather than null, and the rating still comes
        // through.
        FullMovie withoutLinks = merged(null, null);
        assertEquals("7.1", withoutLinks.getImdbRating());
        assertEquals(0, withoutLinks.getMovieWStrings().size());
        withoutLinks.setCategories(Collections.<String>emptyList());
        assertEquals("", withoutLinks.getAllCategories());
        // A FullMovie built with no data gives --- as its trailer id.
        assertEquals("---", new FullMovie().getTrailerVideoId());
    }

    @Test
    public void storedMovieComesBackWholeAndNullStaysNull() {
        FullMovie movie = merged(Arrays.asList("STREAMANGO"), Arrays.asList("http://s.example/1"));
        // The movie turned into text and read back keeps its title and watch links.
        FullMovie back = DatabaseConverters.fromString(DatabaseConverters.fromMovie(movie));
        assertEquals("Film", back.getTitle());
        assertArrayEquals(new String[]{"STREAMANGO", "http://s.example/1"}, back.getMovieWStrings().get(0));
        // A null movie is stored as the text null, and a null text reads back as a null movie.
        assertEquals("null", DatabaseConverters.fromMovie(null));
        assertNull(DatabaseConverters.fromString(null));
    }

    @Test
    public void favouritesReplaceByLinkAndEpisodesAreKeptPerSerial() throws Exception {
        // Room refuses queries on the main thread, so the checks run on one worker; get waits, and
        // any assertion failure comes back wrapped in an ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            queries();
            return null;
        }).get();
    }

    private static void queries() {
        AppDatabase database = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
        FavoritesInterface favorites = database.favoritesInterface();
        FullMovie movie = merged(null, null);
        favorites.addMovieToFavs(new Favorites(movie));
        movie.setTitle("Film 2");
        // Same link as the first insert, so the row is replaced: one favourite remains, carrying
        // the new title.
        favorites.addMovieToFavs(new Favorites(movie));
        assertEquals(1, favorites.getAllFavourites().size());
        assertEquals("Film 2", favorites.getFavFromLink(movie.getLinkToMovie()).getTitle());
        // The link without its trailing slash matches no row; deletion needs the exact stored key.
        favorites.deleteFavorite("http://www.streamsite.example/film");
        assertEquals(1, favorites.getAllFavourites().size());
        favorites.deleteFavorite(movie.getLinkToMovie());
        assertEquals(0, favorites.getAllFavourites().size());

        EpisodeInterface episodes = database.episodeInterface();
        episodes.insertEpisode(new Episode("Sezoni 1 Episodi 1", "l1", "Familja"));
        episodes.insertEpisode(new Episode("Sezoni 1 Episodi 2", "l2", "Lagjja"));
        // Deleting one serial's episodes leaves the other serial's row alone.
        episodes.deleteAllEpisodesFromSerial("Familja");
        assertNull(episodes.findEpisodeFromSerial("Familja"));
        Episode kept = episodes.findEpisodeFromSerial("Lagjja");
        assertEquals("l2", kept.getLink());
        assertEquals("Sezoni 1 Episodi 2", episodes.findEpisodeByTitle("Sezoni 1 Episodi 2", "Lagjja").getTitle());
        // The row found above carries its sid, which the delete needs.
        episodes.deleteEpisode(kept);
        assertEquals(0, episodes.getAllEpisodes().size());
    }
}
