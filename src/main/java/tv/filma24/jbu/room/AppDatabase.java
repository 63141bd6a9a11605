/*
 * Declares the Room database with its two tables, two DAO getters and one lazily built shared
 * instance, reached through getAppDatabase.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

/**
 * The app's one database: favourites and the last episode opened per serial. Room finds
 * AppDatabase_Impl by name.
 */
@Database(entities = {Favorites.class, Episode.class}, version = 1, exportSchema = false)
@TypeConverters(DatabaseConverters.class)
public abstract class AppDatabase extends RoomDatabase {

    // Tests reset this field by reflection, so each test gets a fresh database.
    private static AppDatabase INSTANCE;

    public abstract FavoritesInterface favoritesInterface();

    public abstract EpisodeInterface episodeInterface();

    // synchronized so two threads calling at once get the same instance; the application context
    // keeps the database from holding on to an activity.
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "filma24-database")
                    .build();
        }
        return INSTANCE;
    }
}
