/*
 * Declares the Retrofit endpoints for users, movies, purchase verification and reports. Each
 * method returns an unexecuted Call that the caller must execute or enqueue. Path placeholders
 * such as {id} are filled from the matching annotated argument.
 */
package tv.filma24.jbu.api.v2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.api.objects.Report;
import tv.filma24.jbu.api.objects.User;
import tv.filma24.jbu.api.objects.Verify;

public interface APIV2Interface {

    /**
     * USERS
     */

    @GET("users/uid/{id}")
    Call<User> getUserById(@Path("id") String id);

    /**
     * Returns a list rather than a single User, so callers must handle zero or several matches for
     * one username.
     */
    @GET("users/uname/{username}")
    Call<List<User>> getUserByUname(@Path("username") String username);

    @GET("users")
    Call<List<User>> listUsers();

    /**
     * The User is sent as the request body through whatever converter the Retrofit instance was
     * built with.
     */
    @POST("users")
    Call<User> createUser(@Body User user);

    /**
     * MOVIES
     */

    @GET("movies/uid/{id}")
    Call<FullMovie> getMovieById(@Path("id") String id);

    /**
     * A title lookup yields a list, so several movies or none may come back.
     */
    @GET("movies/title/{title}")
    Call<List<FullMovie>> getMovieByTitle(@Path("title") String movieTitle);

    @GET("movies/genre/{genre}")
    Call<List<FullMovie>> getMoviesByGenre(@Path("genre") String genre);

    @GET("movies")
    Call<List<FullMovie>> listMovies();



    /**
     * Other
     */

    @FormUrlEncoded
    @POST("verify")
    Call<Verify> verifyPurchase(@Field("data") String data, @Field("signature") String signature);

    /**
     * Unlike verifyPurchase, the report goes as a converted body, not as form fields.
     */
    @POST("report")
    Call<Report> sendReport(@Body Report report);

}
