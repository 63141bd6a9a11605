/*
 * Fetches listing pages from the streaming site through ScrapeService and reports each parsed item
 * to a single OnMoviesLoaded listener. Every public fetch records its queryId in LAST_QUERY_ID and
 * announces the request. It then runs an RxJava chain on the io scheduler that flattens the page,
 * fires one detail request per entry for movies and episodes, and delivers results on the main
 * thread. A newer fetch ends older chains through takeUntil and the onNext guard. The Retrofit
 * service is cached in a static field until destroyScrapeService clears it, and the chains also
 * set MainActivity's END_OF_PAGE and CURRENT_API_PAGE.
 */
package tv.filma24.jbu.api.main;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.droidsonroids.retrofit2.JspoonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.api.objects.movies.DetailedMovie;
import tv.filma24.jbu.api.objects.movies.Movie;
import tv.filma24.jbu.api.objects.movies.MoviePage;
import tv.filma24.jbu.api.objects.serials.Episode;
import tv.filma24.jbu.api.objects.serials.Serial;
import tv.filma24.jbu.api.objects.serials.SerialPage;

public class ScrapeWorker {


    /**
     * Becomes the base URL in place of the host name when MainActivity.DIRECT_IP_CONNECTION is
     * set; it is public and not final, and a new value only reaches services built afterwards.
     */
    public static String API_BASE_IP = "203.0.113.10";
    private final static String API_BASE_URL = "www.streamsite.example";
    private static final String API_FULL_URL = "http://" + API_BASE_URL;
    public static final String API_FULL_URL_SECURE = "https://" + API_BASE_URL + "/*";

    /**
     * Shared by every instance; the fetch methods fill it through createMovieService and
     * destroyScrapeService resets it.
     */
    private static ScrapeService scrapeService;
    /**
     * Caps how many entries of one parsed page are emitted; a page shorter than this marks the end
     * of results.
     */
    private final int MOVIES_PER_PAGE = 20;
    private OnMoviesLoaded mListener;
    /**
     * Size of the last trimmed page, written inside the flatten step on the io thread.
     */
    private int RESULTS_BOUND;
    /**
     * Id of the most recent fetch; chains started for an older id compare against it to stop and
     * to drop their items.
     */
    private int LAST_QUERY_ID = 0;

    /**
     * Results and completions arrive on the main thread through observeOn, while
     * apiRequestMadeEvent runs on the caller's thread before the request starts.
     */
    public interface OnMoviesLoaded {
        void moviesLoadedEvent(int queryId, boolean errorOccurred);
        void singleMovieLoadedEvent(FullMovie movieElem, int queryId);
        void apiRequestMadeEvent(int queryId);
    }

    /**
     * Needs to be called before any fetch method, since each one calls the listener at once
     * without a null check.
     */
    public void setOnMovieListReadyListener(OnMoviesLoaded eventListener) {
        this.mListener = eventListener;
    }


    public void getFilmaFromPage(int pageNr, int queryId) {
        getFilmaFromApi(null, null, null, pageNr, queryId);
    }

    public void getFilmaFromCategory(String category, int pageNr, int queryId) {
        getFilmaFromApi(null, category, null, pageNr, queryId);
    }

    public void getLatestFilma(int pageNr, int queryId) {
        getFilmaFromApi("?sort=new", null, null, pageNr, queryId);
    }

    public void getMostWatchedFilma(int pageNr, int queryId) {
        getFilmaFromApi("?sort=most-view", null, null, pageNr, queryId);
    }

    public void searchFilma(String category, String query, int pageNr, int queryId) {
        getFilmaFromApi(null, category, query, pageNr, queryId);
    }

    /**
     * Builds the relative endpoint, then loads the page and each listed movie's detail page.
     * Examples: special "?sort=new" with pageNr 3 gives "/page/3/?sort=new"; category "action",
     * pageNr 2 and query "a b" give "/action/page/2?s=a%20b"; all null with pageNr 1 gives
     * "/page/1". A query is ignored when special is set.
     */
    private void getFilmaFromApi(String special, String category, String query, int pageNr, int queryId) {
        LAST_QUERY_ID = queryId;

        // Reuses the cached service if there is one, so the base URL chosen when it was built
        // stays in force.
        scrapeService = createMovieService();
        String apiEndpoint;

        if (special == null) {
            if (category == null) {
                apiEndpoint = "/page/" + pageNr;
            } else {
                apiEndpoint = "/" + category + "/page/" + pageNr;

            }

            //Search Query
            if (query != null) {
                apiEndpoint += "?s=" + Uri.encode(query);
            }

        } else {
            apiEndpoint = "/page/" + pageNr + "/" + special;

        }

        mListener.apiRequestMadeEvent(queryId);
        scrapeService.getMoviesAPI(apiEndpoint)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(new Function<MoviePage, Iterable<Movie>>() {
                    @Override
                    public Iterable<Movie> apply(MoviePage page) throws Exception {
                        List<Movie> moviesInPage = page.movies;
                        ArrayList<Movie> list;
                        // A page with no parsed movie list marks the end of results.
                        if (moviesInPage == null) {
                            MainActivity.END_OF_PAGE = true;
                            list = null;
                        } else {
                            // Keeps at most MOVIES_PER_PAGE entries: 25 parsed movies are cut to
                            // 20, while 12 are all kept and END_OF_PAGE is set because the page
                            // came back short.
                            int listLng = moviesInPage.size();
                            if (MOVIES_PER_PAGE > listLng) {
                                RESULTS_BOUND = listLng;
                                MainActivity.END_OF_PAGE = true;
                            } else
                                RESULTS_BOUND = MOVIES_PER_PAGE;
                            list = new ArrayList<>(moviesInPage.subList(0, RESULTS_BOUND));
                        }

                        return list;
                    }
                })
                .flatMap(new Function<Movie, ObservableSource<DetailedMovie>>() {
                    @Override
                    public ObservableSource<DetailedMovie> apply(Movie filmElem) throws Exception {

                        if (filmElem == null) return null;
                        // The last path segment of the listing link is passed to getFilm, and the
                        // result selector below pairs the listing Movie with its DetailedMovie in
                        // one FullMovie.
                        return scrapeService.getFilm(extractBaseUrl(filmElem.movieLink)).toObservable();
                    }
                }, new BiFunction<Movie, DetailedMovie, FullMovie>() {
                    @Override
                    public FullMovie apply(Movie movie, DetailedMovie detailedMovie) throws Exception {
                        return new FullMovie(movie, detailedMovie);
                    }
                })

                .takeUntil(new Predicate<FullMovie>() {
                    @Override
                    public boolean test(FullMovie fullMovie) throws Exception {
                        // takeUntil passes on the item for which this turns true and then
                        // completes, so once a newer fetch starts, this chain stops after one more
                        // item.
                        return (LAST_QUERY_ID != queryId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<FullMovie>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(FullMovie fullMovie) {
                        // Drops items that arrive after a newer fetch started, including the one
                        // that tripped takeUntil.
                        if (LAST_QUERY_ID == queryId) {
                            mListener.singleMovieLoadedEvent(fullMovie, queryId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(queryId, e);
                    }

                    @Override
                    public void onComplete() {
                        // Also runs for chains cut short by takeUntil, with their old queryId, so
                        // the listener receives completions for superseded ids too.
                        mListener.moviesLoadedEvent(queryId, false);
                    }
                });
    }

    /**
     * Loads one page of serials without detail requests; each Serial is wrapped in a FullMovie,
     * and the same 20-entry cap and END_OF_PAGE rule apply.
     */
    public void getAllSerials(int pageNr, int queryId) {
        LAST_QUERY_ID = queryId;

        scrapeService = createMovieService();

        mListener.apiRequestMadeEvent(queryId);
        scrapeService.getAllSerials(pageNr)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(new Function<SerialPage, Iterable<Serial>>() {
                    @Override
                    public Iterable<Serial> apply(SerialPage serialPage) throws Exception {
                        List<Serial> serialsInPage = serialPage.seriale;
                        ArrayList<Serial> list;
                        if (serialsInPage == null) {
                            MainActivity.END_OF_PAGE = true;
                            list = null;
                        } else {
                            int listLng = serialsInPage.size();
                            if (MOVIES_PER_PAGE > listLng) {
                                RESULTS_BOUND = listLng;
                                MainActivity.END_OF_PAGE = true;
                            } else
                                RESULTS_BOUND = MOVIES_PER_PAGE;
                            list = new ArrayList<>(serialsInPage.subList(0, RESULTS_BOUND));
                        }

                        return list;
                    }
                })

                .takeUntil(new Predicate<Serial>() {
                    @Override
                    public boolean test(Serial serial) throws Exception {
                        return (LAST_QUERY_ID != queryId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<Serial>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Serial serial) {
                        if (LAST_QUERY_ID == queryId) {
                            mListener.singleMovieLoadedEvent(new FullMovie(serial), queryId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(queryId, e);
                    }

                    @Override
                    public void onComplete() {
                        mListener.moviesLoadedEvent(queryId, false);
                    }
                });
    }

    /**
     * Loads one serial page and requests each listed episode's page, pairing Serial and Episode in
     * a FullMovie; this fetch does no paging, so completion sets END_OF_PAGE.
     */
    public void getEpisodesFromSerial(String serialLink, int queryId) {
        LAST_QUERY_ID = queryId;
        scrapeService = createMovieService();
        mListener.apiRequestMadeEvent(queryId);
        scrapeService.getEpisodesFromSerial(extractBaseUrl(serialLink))
                .subscribeOn(Schedulers.io())

                .flattenAsObservable(new Function<SerialPage, Iterable<Serial>>() {
                    @Override
                    public
                    Iterable<Serial> apply(SerialPage serialPage) throws Exception {
                        List<Serial> episodesInPage = serialPage.seriale;
                        // Reverses the parsed list in place when ascending order is wanted; unlike
                        // the other fetches, this list is not capped at MOVIES_PER_PAGE.
                        if (MainActivity.EPISODES_ORDER_ASC)
                            Collections.reverse(episodesInPage);
                        return episodesInPage;
                    }
                })

                .flatMap(new Function<Serial, ObservableSource<Episode>>() {
                    @Override
                    public ObservableSource<Episode> apply(Serial serial) throws Exception {
                        // Links too short to name an episode get a source that completes empty
                        return serial.serialLink.length() > 2 ? scrapeService.getEpisode(extractBaseUrl(serial.serialLink)).toObservable() : Observable.<Episode>empty();
                    }
                }, new BiFunction<Serial, Episode, FullMovie>() {
                    @Override
                    public FullMovie apply(Serial serial, Episode episode) throws Exception {
                        return new FullMovie(serial, episode);
                    }
                })

                .takeUntil(new Predicate<FullMovie>() {
                    @Override
                    public boolean test(FullMovie fullMovie) throws Exception {
                        return (LAST_QUERY_ID != queryId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<FullMovie>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(FullMovie fullMovie) {
                        if (LAST_QUERY_ID == queryId) {
                            mListener.singleMovieLoadedEvent(fullMovie, queryId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(queryId, e);
                    }

                    @Override
                    public void onComplete() {
                        mListener.moviesLoadedEvent(queryId, false);
                        MainActivity.END_OF_PAGE = true;
                    }
                });
    }

    /**
     * Common onError path for every chain: logs to Crashlytics, reports errorOccurred true for the
     * given id, then decrements MainActivity.CURRENT_API_PAGE.
     */
    private void handleError(int queryId, Throwable e) {
        Crashlytics.logException(e);
        mListener.moviesLoadedEvent(queryId, true);
        //Do Pagination again
        MainActivity.CURRENT_API_PAGE--;
    }

    /**
     * Builds a Retrofit client whose Jspoon converter maps the fetched HTML onto the page classes
     * and whose call adapter yields RxJava Singles. Logging is at Level.NONE, so the interceptor
     * adds no output; reads wait up to 80 seconds and connects up to 45.
     */
    private static Retrofit createRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .readTimeout(80, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        // In this mode requests go to the IP address, and the added Host header carries the site
        // name so the server can still pick the right virtual host.
        if (MainActivity.DIRECT_IP_CONNECTION) {

            //Add Http Host
            httpBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(@NonNull Chain chain) throws IOException {
                    Request newRequest = chain.request().newBuilder()
                            .addHeader("Host", API_BASE_URL)
                            .build();
                    return chain.proceed(newRequest);
                }
            });

            //Skip the URL use IP ---->
            retrofitBuilder.baseUrl("http://" + API_BASE_IP);
        } else {
            retrofitBuilder.baseUrl(API_FULL_URL);
        }

        return retrofitBuilder
                .addConverterFactory(JspoonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpBuilder.build())
                .build();
    }


    /**
     * Returns the cached service or a new one without storing it; each fetch method assigns the
     * result to scrapeService itself.
     */
    private static ScrapeService createMovieService() {
        return scrapeService == null ? createRetrofit().create(ScrapeService.class) : scrapeService;
    }

    /**
     * The next fetch then rebuilds the client, which is how a change to DIRECT_IP_CONNECTION or
     * API_BASE_IP takes effect, because both are read only in createRetrofit.
     */
    public static void destroyScrapeService() {
        scrapeService = null;
    }

    private String extractBaseUrl(String url) {
        String newUrl = url.substring(0, url.length() - 1);
        return newUrl.substring(newUrl.lastIndexOf("/") + 1);
    }

}
