/*
 * Maps a movie detail page through jspoon selectors: the stream iframe source, quality,
 * description, release date, rating, trailer source and duration, plus the watch-link block parsed
 * as a WatchLink.
 */
package tv.filma24.jbu.api.objects.movies;

import pl.droidsonroids.jspoon.annotation.Selector;

import tv.filma24.jbu.api.objects.WatchLink;

public class DetailedMovie {
    @Selector(value = ".player-placeholcer > p > iframe", attr = "src")
    public String movieStream;

    @Selector(value = "span.quality:nth-child(4)")
    public String movieQuality;

    @Selector(value = ".syn-wrapper > p")
    public String movieDescription;

    @Selector(value = "span.quality")
    public String movieReleaseDate;

    @Selector(value = ".suggest > div:nth-child(1) > span:nth-child(2)")
    public String movieImdbRating;

    @Selector(value = "#trailer", attr = "src")
    public String movieTrailer;

    @Selector(value = "span.movie-len")
    public String movieDuration;

    @Selector(value = ".w-links")
    public WatchLink wLinks;
}
