/*
 * Declares the Room operations on the episode table; text lookups use LIKE, and each single-result
 * query yields the first match or null.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface EpisodeInterface {

        @Insert
        void insertEpisode(Episode episode);

        @Delete
        void deleteEpisode(Episode episode);

        /**
         * LIKE ignores ASCII case and treats % and _ as wildcards, so one call can delete the
         * episodes of several serials.
         */
        @Query("DELETE FROM episode WHERE serial LIKE :serialName")
        void deleteAllEpisodesFromSerial(String serialName);

        @Query("SELECT * FROM episode")
        List<Episode> getAllEpisodes();

        @Query("SELECT * FROM episode WHERE title LIKE :title AND serial LIKE :serialName")
        Episode findEpisodeByTitle(
                String title, String serialName
        );

        @Query("SELECT * FROM episode WHERE link LIKE :link")
        Episode findEpisodeByLink(
                String link
        );

        /**
         * Returns only the first matching row even when the serial has many episodes.
         */
        @Query("SELECT * FROM episode WHERE serial LIKE :serialName")
        Episode findEpisodeFromSerial(
                String serialName
        );

}
