/*
 * Implements AppDatabase for Room: it builds the SQLite open helper with the table definitions,
 * tracks writes to both tables for observers, empties both tables on request, and hands out one
 * DAO object of each kind, created on first use and then reused.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the unlocked first check in favoritesInterface sees an object fully built under
   * the lock by another thread.
   */
  private volatile FavoritesInterface _favoritesInterface;

  private volatile EpisodeInterface _episodeInterface;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper calls createAllTables for a new file and onOpen on every open; the Delegate's
    // 1 is the schema version, matching the @Database version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // linkToMovie is the primary key, so a favourite is identified by its link; fullMovie
        // holds the whole movie as text made by DatabaseConverters.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`fullMovie` TEXT, `linkToMovie` TEXT NOT NULL, PRIMARY KEY(`linkToMovie`))");
        // sid is numbered by SQLite, so the table itself does not stop two rows for the same
        // serial.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `link` TEXT, `serial` TEXT)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
        _db.execSQL("DROP TABLE IF EXISTS `episode`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection and starts change tracking on it before any registered
        // callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Version 1 is the only schema, so there is no migration to check.
      }
    }, "", "");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Naming both tables lets observers of either one hear about writes.
    return new InvalidationTracker(this, "favorites","episode");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorites`");
      _db.execSQL("DELETE FROM `episode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full checkpoint and VACUUM give the freed space back; VACUUM
      // is skipped inside an outer transaction, where SQLite refuses it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoritesInterface favoritesInterface() {
    if (_favoritesInterface != null) {
      return _favoritesInterface;
    } else {
      // The second null test under the lock stops two threads that both saw null from each
      // creating a DAO.
      synchronized(this) {
        if(_favoritesInterface == null) {
          _favoritesInterface = new FavoritesInterface_Impl(this);
        }
        return _favoritesInterface;
      }
    }
  }

  @Override
  public EpisodeInterface episodeInterface() {
    if (_episodeInterface != null) {
      return _episodeInterface;
    } else {
      synchronized(this) {
        if(_episodeInterface == null) {
          _episodeInterface = new EpisodeInterface_Impl(this);
        }
        return _episodeInterface;
      }
    }
  }
}
