/*
 * Declares the Room operations on favorites, keyed by movie link and returning the stored
 * FullMovie values.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

import tv.filma24.jbu.api.objects.FullMovie;

@Dao
public interface FavoritesInterface {

    /**
     * REPLACE overwrites any row with the same linkToMovie, so saving a movie twice leaves one
     * favorite holding the newer data.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addMovieToFavs(Favorites favorites);

    @Query("DELETE FROM favorites WHERE linkToMovie = :linkToMovie")
    void deleteFavorite(String linkToMovie);

    @Query("DELETE FROM favorites")
    void deleteAllFavs();

    @Query("SELECT fullMovie FROM favorites")
    List<FullMovie> getAllFavourites(

    );

    /**
     * Yields null when no favorite has that link.
     */
    @Query("SELECT fullMovie FROM favorites WHERE linkToMovie = :linkToMovie")
    FullMovie getFavFromLink(String linkToMovie);
}
