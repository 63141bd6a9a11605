/*
 * Room entity for the favorites table: each row holds a whole FullMovie keyed by that movie's
 * link.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import tv.filma24.jbu.api.objects.FullMovie;

@Entity(tableName = "favorites")
public class Favorites {

    private FullMovie fullMovie;

    @PrimaryKey
    @NonNull
    private String linkToMovie;

    /**
     * fullMovie must be non-null, since its link is read at once and copied into the primary key;
     * later setFullMovie calls do not update that key.
     */
    public Favorites(FullMovie fullMovie) {
        this.fullMovie = fullMovie;
        linkToMovie = fullMovie.getLinkToMovie();
    }

    public FullMovie getFullMovie() {
        return fullMovie;
    }

    public void setFullMovie(FullMovie fullMovie) {
        this.fullMovie = fullMovie;
    }

    @NonNull
    public String getLinkToMovie() {
        return linkToMovie;
    }

    public void setLinkToMovie(@NonNull String linkToMovie) {
        this.linkToMovie = linkToMovie;
    }
}
