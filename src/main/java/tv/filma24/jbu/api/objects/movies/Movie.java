/*
 * Maps one listing card to its link, title, poster style and category texts through jspoon
 * selectors; FullMovie pulls the poster URL out of the style attribute.
 */
package tv.filma24.jbu.api.objects.movies;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class Movie {

    @Selector(value = ".under-thumb > a", attr = "href")
    public String movieLink;

    @Selector(value = ".under-thumb > a", attr = "title")
    public String movieTitle;

    @Selector(value = "a > .thumb-overlay > .xtt", attr = "style")
    public String moviePosterStyle;

    @Selector(value = ".under-thumb > .tags > ul > a > li")
    public List<String> movieCategories;

}
