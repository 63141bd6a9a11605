/*
 * Collects each .single-movie element on a listing page as a Movie.
 */
package tv.filma24.jbu.api.objects.movies;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class MoviePage {
    @Selector(value = ".single-movie")
    public List<Movie> movies;
}
