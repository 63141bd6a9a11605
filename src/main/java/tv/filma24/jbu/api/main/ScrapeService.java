/*
 * Declares the Retrofit endpoints of the streaming site. Each call returns an RxJava Single of a
 * page object parsed from the HTML response, and ScrapeWorker builds and calls the service.
 */
package tv.filma24.jbu.api.main;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.filma24.jbu.api.objects.movies.DetailedMovie;
import tv.filma24.jbu.api.objects.movies.MoviePage;
import tv.filma24.jbu.api.objects.serials.Episode;
import tv.filma24.jbu.api.objects.serials.SerialPage;

public interface ScrapeService {

    @Deprecated
    @GET("/")
    Single<MoviePage> getFaqe(@Query("page") int option);


    /**
     * Takes a path relative to the base URL, such as "/page/2", which ScrapeWorker assembles
     * itself.
     */
    @GET
    Single<MoviePage> getMoviesAPI(@Url String url);


    @GET("/{film}")
    Single<DetailedMovie> getFilm(@Path("film") String filmLink);


    @GET("/seria/{seri}")
    Single<Episode> getEpisode(@Path("seri") String seriLink);

    @GET("/seriale/{serial}")
    Single<SerialPage> getEpisodesFromSerial(@Path("serial") String serialLink);

    @GET("/seriale/page/{page}")
    Single<SerialPage> getAllSerials(@Path("page") int page);
}
