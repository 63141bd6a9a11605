/*
 * Retrofit declaration of one GET whose whole relative path is the given URL, answered as a
 * ShortScraper.RedirectPage.
 */
package tv.filma24.jbu.api.redirects;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ShortScraperInterface {

    @GET("{url}")
    Single<ShortScraper.RedirectPage> getFullUrl(@Path(value = "url") String fullUrl);
}
