/*
 * Holds one catalogue entry as read from JSON by Gson, where each @Expose field is bound to its
 * JSON key through @SerializedName. The flags isMovie, isSeri, isNewEntry and serialTitle carry no
 * such annotations and are set by code. Beyond plain accessors, three getters turn stored data
 * into display strings and fall back to "---" on some missing or empty input. The watch-link list
 * can be filled from parallel provider/URL lists, appended to, or read back as string pairs.
 */
package tv.filma24.jbu.api.objects;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Movie implements Serializable {

    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("releaseDate")
    private String releaseDate;
    @Expose
    @SerializedName("imdbRating")
    private String imdbRating;
    @Expose
    @SerializedName("linkToMovie")
    private String linkToMovie;
    @Expose
    @SerializedName("linkToTrailer")
    private String linkToTrailer;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("quality")
    private String quality;
    @Expose
    @SerializedName("linkToImage")
    private String linkToImage;
    @Expose
    @SerializedName("linkToStream")
    private String linkToStream;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("insertDate")
    private String insertDate;
    /**
     * Bound to the "__v" JSON key; it is only carried through getV and setV, and nothing in this
     * class reads it.
     */
    @Expose
    @SerializedName("__v")
    private Integer v;
    /**
     * Watch links stay null until the JSON supplies wLinks or one of the setters assigns a list,
     * so addMovieWatchLink needs one of those first.
     */
    @Expose
    @SerializedName("wLinks")
    private List<MovieLink> wLinks = null;
    @Expose
    @SerializedName("dLinks")
    private List<MovieLink> dLinks = null;
    @Expose
    @SerializedName("categories")
    private List<String> categories = null;

    /**
     * These fields, unlike the ones above, are not annotated for Gson; isMovie, isSeri and
     * isNewEntry are filled through their setters.
     */
    private boolean isMovie;
    private boolean isSeri;
    private String isNewEntry;
    private String serialTitle;

    private static final String TAG = "MovieObject";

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
     * Private, so outside code reaches the trailer only through getTrailerVideoId and
     * getTrailerImageLink.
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
     * Joins the categories with ", ": ["Drama", "Action"] builds "Drama, Action, ", and the last
     * two characters are cut to give "Drama, Action".
     */
    public String getAllCategories() {
        List<String> cat = getCategories();
        StringBuilder finalstringbuilder = new StringBuilder();
        // The loop runs outside the try, so categories must be non-null here or the
        // NullPointerException reaches the caller.
        for (String category : cat) {
            finalstringbuilder.append(category).append(", ");
        }
        String finalstring = "---";
        try {
            // For an empty list the builder is empty, setLength(-2) throws
            // StringIndexOutOfBoundsException, and the catch leaves the result as "---".
            finalstringbuilder.setLength(finalstringbuilder.length() - 2);
            finalstring = finalstringbuilder.toString();
        } catch (Exception ignored) {

        }
        return finalstring;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * @return Trailer video id: the last "/"-separated part of the trailer link, or "---" if there is none.
     */

    public String getTrailerVideoId() {
        String id = getLinkToTrailer();
        String finalId = "---";
        try {
            String[] split = id.split("/");
            finalId = split[split.length -1];
        } catch (Exception ignored) {

        }
        return finalId;
    }

    /**
     * @return full link to the trailer image, built as http://img.youtube.com/vi/&lt;video id&gt;/0.jpg,
     * or "---" if there is no trailer link.
     */
    public String getTrailerImageLink() {
        String link = "---";
        try {
            // When the trailer link is null, vId is "---", but the next call on linkToTrailer
            // throws NullPointerException, so the catch returns "---" rather than a URL that
            // contains "---".
            String vId = getTrailerVideoId();
            StringBuilder build = new StringBuilder();
            linkToTrailer.split("/");
            build.append("http://img.youtube.com/vi/").append(vId).append("/0.jpg");
            link = build.toString();
        } catch (Exception ignored) {

        }
        return link;
    }


    /**
     * Sets streaming links.
     */
    public void setMovieWatchLinks(List<MovieLink> links ) {
        // Stores the caller's list itself, so later addMovieWatchLink calls change that list and
        // need it to be modifiable.
        wLinks = links;
    }

    /**
     *
     * @param providers video providers
     * @param links full media link
     */
    public void setMovieWStrings(List<String> providers, List<String> links) {
        // Pairs entries by index up to providers.size(). Providers ["A", "B"] with links ["u1"]
        // give one link, A with u1; index 1 throws IndexOutOfBoundsException, which is logged and
        // skipped. Links beyond the provider count are ignored. A null providers list throws at
        // the loop test, outside the try.
        List<MovieLink> linkArray = new ArrayList<>();
        for (int i = 0; i < providers.size(); i++) {
            try {
                MovieLink l = new MovieLink();
                l.setUrl(links.get(i));
                l.setProvider(providers.get(i));
                linkArray.add(l);
            } catch (Exception e) {
                Log.e(TAG, "setMovieWStrings: ",e );
            }
        }
        // Replaces any earlier list with a new ArrayList, which addMovieWatchLink can append to.
        wLinks = linkArray;
    }

    public void addMovieWatchLink(String provider, String link) {
        MovieLink l = new MovieLink();
        l.setUrl(link);
        l.setProvider(provider);
        // Throws NullPointerException if wLinks was never assigned.
        wLinks.add(l);
    }

    public List<MovieLink> getMovieWatchLinks() {
        return wLinks;
    }

    /**
     *
     * @return returns list with provider and link string sub-array
     */
    public List<String[]> getMovieWStrings() {
        int size;
        try {
            // A null wLinks throws here; the catch logs it and returns an empty list instead.
            size = wLinks.size();
        } catch (Exception e) {
            Log.e(TAG, "getMovieWStrings: ",e );
            return new ArrayList<>(0);
        }
        List<String[]> list = new ArrayList<>(size);
        for ( int i = 0; i < size; i++) {
            MovieLink link = wLinks.get(i);
            // Null entries are skipped, so the result can be shorter than wLinks; each array is
            // {provider, url} in that order.
            if( link != null){
                list.add(new String[] {link.getProvider(), link.getUrl()});
            }
        }
        return list;
    }


    public boolean getIsMovie() {
        return isMovie;
    }

    public void setIsMovie(boolean movie) {
        isMovie = movie;
    }

    public boolean getIsSeri() {
        return isSeri;
    }

    public void setIsSeri(boolean seri) {
        isSeri = seri;
    }

    public String getIsNewEntry() {
        return isNewEntry;
    }

    public void setIsNewEntry(String newEntry) {
        isNewEntry = newEntry;
    }
}
