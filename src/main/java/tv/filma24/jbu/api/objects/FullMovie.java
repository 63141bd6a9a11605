/*
 * Merges scraped listing and detail objects into one Serializable model that also carries
 * Gson-mapped API fields such as id and insert date. Each scraping constructor copies values
 * through setters inside one try block, so the first exception is logged and every field after it
 * stays unset. Watch links are kept as a list of MovieLink: setMovieWStrings builds it from
 * parallel provider and URL lists, addMovieWatchLink appends to it, and getMovieWStrings flattens
 * it back into provider and URL pairs. Poster links come from the text in parentheses of a CSS
 * style string, and the trailer helpers derive a video id and a thumbnail URL from the trailer
 * link.
 */
package tv.filma24.jbu.api.objects;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.filma24.jbu.api.objects.movies.DetailedMovie;
import tv.filma24.jbu.api.objects.movies.Movie;
import tv.filma24.jbu.api.objects.serials.Episode;
import tv.filma24.jbu.api.objects.serials.Serial;

public class FullMovie implements Serializable {

    private static final String TAG = "MovieObject";
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("releaseDate")
    @Expose
    private String releaseDate;
    @SerializedName("imdbRating")
    @Expose
    private String imdbRating;
    @SerializedName("linkToMovie")
    @Expose
    private String linkToMovie;
    @SerializedName("linkToTrailer")
    @Expose
    private String linkToTrailer;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("quality")
    @Expose
    private String quality;
    @SerializedName("linkToImage")
    @Expose
    private String linkToImage;
    @SerializedName("linkToStream")
    @Expose
    private String linkToStream;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("insertDate")
    @Expose
    private String insertDate;
    @SerializedName("__v")
    @Expose
    private Integer v;
    @SerializedName("categories")
    @Expose
    private List<String> categories = null;
    @SerializedName("dLinks")
    @Expose
    private List<MovieLink> dLinks = null;
    /**
     * Starts null; getMovieWStrings returns an empty list while it stays null.
     */
    @SerializedName("wLinks")
    @Expose
    private List<MovieLink> wLinks = null;

    private String serialTitle;
    private String isNewEntry;
    /**
     * The constructors set the flags this way: movie gives isMovie true and isSeri false, serial
     * alone gives both false, and serial with episode gives isMovie false and isSeri true.
     */
    private boolean isMovie;
    private boolean isSeri;

    public FullMovie() { }

    /**
     * Builds a movie entry from a listing card and its detail page. isMovie is set first, so it
     * holds even if a later step throws. A null wLinks block on the detail page makes the last
     * step throw, which leaves wLinks null.
     */
    public FullMovie(Movie basicmov, DetailedMovie detailedmov) {
        try {
            setIsMovie(true);
            setTitle(basicmov.movieTitle);
            setLinkToMovie(basicmov.movieLink);
            setCategories(basicmov.movieCategories);
            // A null style string gives a null poster link.
            setLinkToImage(extractPoster(basicmov.moviePosterStyle));
            setImdbRating(detailedmov.movieImdbRating);
            setDescription(detailedmov.movieDescription);
            setDuration(detailedmov.movieDuration);
            setQuality(detailedmov.movieQuality);
            setReleaseDate(detailedmov.movieReleaseDate);
            setLinkToTrailer(detailedmov.movieTrailer);
            setLinkToStream(detailedmov.movieStream);
            setMovieWStrings(detailedmov.wLinks.linkType,detailedmov.wLinks.shortLink);
        } catch (Exception e) {
            Log.e(TAG, "mergeFilms: ", e);
        }
    }

    /**
     * Builds a serial listing entry with no description, stream or watch links; wLinks stays null,
     * so getMovieWStrings gives an empty list for it.
     */
    public FullMovie(Serial serial) {
        try {
            setIsMovie(false);
            setIsSeri(false);
            setTitle(serial.serialTitle);
            setLinkToMovie(serial.serialLink);
            setLinkToImage(extractPoster(serial.serialPosterStyle));
            setIsNewEntry(serial.newEntry);
        } catch (Exception e) {
            Log.e(TAG, "mergeFilms: ", e);
        }
    }

    /**
     * Builds an episode entry from the serial's title, second link and second poster style, plus
     * the episode's description, stream and watch links.
     */
    public FullMovie(Serial serial, Episode episode) {
        try {
            setIsMovie(false);
            setIsSeri(true);
            setTitle(serial.serialTitle);
            setLinkToMovie(serial.serialLink2);
            setLinkToImage(extractPoster(serial.serialPosterStyle2));
            setDescription(episode.seriDescription);
            setLinkToStream(episode.internalStream);
            setIsNewEntry(serial.newEntry);
            setMovieWStrings(episode.wLinks.linkType,episode.wLinks.shortLink);
        } catch (Exception e) {
            Log.e(TAG, "mergeFilms: ", e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public String getLinkToMovie() {
        return linkToMovie;
    }

    public void setLinkToMovie(String linkToMovie) {
        this.linkToMovie = linkToMovie;
    }

    /**
     * Private; only getTrailerVideoId reads the trailer link through it.
     */
    private String getLinkToTrailer() {
        return linkToTrailer;
    }

    public void setLinkToTrailer(String linkToTrailer) {
        this.linkToTrailer = linkToTrailer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getLinkToImage() {
        return linkToImage;
    }

    public void setLinkToImage(String linkToImage) {
        this.linkToImage = linkToImage;
    }

    public String getLinkToStream() {
        return linkToStream;
    }

    public void setLinkToStream(String linkToStream) {
        this.linkToStream = linkToStream;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Joins the categories with ", " and cuts the last two characters to drop the trailing
     * separator: ["Drama", "Action"] builds "Drama, Action, " (15 chars), which is cut to 13 as
     * "Drama, Action". A null list throws in the loop and an empty list makes setLength(-2) throw;
     * both are caught and give "".
     */
    public String getAllCategories() {
        List<String> cats = getCategories();
        StringBuilder all_cats = new StringBuilder();
        String categories;
        try {
            for (String dat : cats) {
                all_cats.append(dat).append(", ");
            }
            all_cats.setLength(all_cats.length() - 2);
            categories = all_cats.toString();
        } catch (Exception e){
            categories = "";
        }
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * Takes the last "/"-separated segment of the trailer link, so ".../embed/abc123" gives
     * "abc123". String.split drops trailing empty parts, so with a trailing slash the segment
     * before it is returned; a null link throws and gives "---".
     */
    public String getTrailerVideoId() {
        String trailerID;
        String trailerLink = getLinkToTrailer();
        try {
            String[] split = trailerLink.split("/");
            trailerID = split[split.length - 1];
        } catch (Exception e){
            trailerID = "---";
        }
        return trailerID;
    }

    /**
     * Builds a thumbnail URL from the id that getTrailerVideoId returns. That call catches its own
     * errors, so a null trailer link throws only at the split below and gives "---".
     */
    public String getTrailerImageLink() {
        String trailerIMG;
        try {
            String trailerID = getTrailerVideoId();
            String[] split = linkToTrailer.split("/");
            trailerIMG = "http://img.youtube.com/vi/" + trailerID + "/0.jpg";
        } catch (Exception e){
            trailerIMG = "---";
        }
        return trailerIMG;
    }

    /**
     * Keeps the given list itself, so later addMovieWatchLink calls append to the caller's list
     * and need it to be modifiable.
     */
    public void setMovieWatchLinks(List<MovieLink> watchLinks) {
        wLinks = watchLinks;
    }

    /**
     * Pairs providers.get(i) with urls.get(i) for each provider index. If urls is shorter, each
     * missing index throws and is logged and skipped, so three providers and two urls give two
     * links. A null providers list throws to the caller, and the constructors catch it. On success
     * wLinks is replaced with a new ArrayList that addMovieWatchLink can append to.
     */
    public void setMovieWStrings(List<String> providers, List<String> urls) {
        int len = providers.size();
        List<MovieLink> tmp = new ArrayList<>();
        MovieLink movie_link;
        for(int i = 0; i<len;++i) {
            try {
                movie_link = new MovieLink();
                movie_link.setUrl(urls.get(i));
                movie_link.setProvider(providers.get(i));

                tmp.add(movie_link);
            } catch (Exception e){
                Log.e(TAG, "setMovieWStrings: ",e );
            }
        }
        wLinks = tmp;
    }

    /**
     * wLinks must be non-null first. It starts as null until setMovieWatchLinks or
     * setMovieWStrings runs. ShortScraper's answers arrive on several threads at once.
     */
    public synchronized void addMovieWatchLink(String provider, String url) {
        MovieLink movieLink = new MovieLink();
        movieLink.setUrl(url);
        movieLink.setProvider(provider);
        wLinks.add(movieLink);
    }

    public List<MovieLink> getMovieWatchLinks() {
        return wLinks;
    }

    /**
     * Copies each non-null MovieLink into a {provider, url} array in list order. The size is read
     * once before the loop; while wLinks is null, that read throws, the error is logged and an
     * empty list is returned.
     */
    public List<String[]> getMovieWStrings() {
        List<String[]> tmp;
        int sz;
        try {
            sz = wLinks.size();
            tmp = new ArrayList<>(sz);
        } catch (Exception e) {
            tmp = new ArrayList<>(0);
            Log.e(TAG, "getMovieWStrings: ", e);
            return tmp;
        }
        MovieLink movieLink;
        for(int i = 0;i<sz;++i) {
            movieLink = wLinks.get(i);
            if (movieLink != null) {
                tmp.add(new String[]{movieLink.getProvider(), movieLink.getUrl()});
            }
        }

        return tmp;
    }

    public boolean getIsMovie() {
        return isMovie;
    }

    public void setIsMovie(boolean isMovie) {
        this.isMovie = isMovie;
    }

    public boolean getIsSeri() {
        return isSeri;
    }

    public void setIsSeri(boolean isSeri) {
        this.isSeri = isSeri;
    }

    public String getIsNewEntry() {
        return isNewEntry;
    }

    public void setIsNewEntry(String isNewEntry) {
        this.isNewEntry = isNewEntry;
    }

    // Returns the text inside the last pair of parentheses, e.g. the url in "background-image: url(...)"
    private String extractPoster(String xml) {
        // The pattern is non-greedy, so each match stops at the first ")". The loop keeps only the
        // last match, "" is returned when nothing matches, and a null input gives null.
        if (xml == null) return null;
        Pattern pattern = Pattern.compile("\\((.*?)\\)");
        Matcher matcher = pattern.matcher(xml);
        String extracted = "";
        while (matcher.find()) {
            extracted = matcher.group(1);
        }
        return extracted;
    }
}
