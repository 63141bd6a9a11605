/*
 * Implements the favorites queries over one RoomDatabase. Writes go through an insert-or-replace
 * adapter or one of two shared compiled DELETE statements, each inside a transaction that is
 * committed only when the write completes. The fullMovie column holds JSON:
 * DatabaseConverters.fromMovie turns the movie into text on insert, and fromString turns the
 * single selected column back into a FullMovie on read. Both directions must therefore stay in
 * step with the FullMovie fields.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.filma24.jbu.api.objects.FullMovie;

public class FavoritesInterface_Impl implements FavoritesInterface {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFavorites;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFavs;

  public FavoritesInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorites = new EntityInsertionAdapter<Favorites>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes an existing row with the same linkToMovie before inserting, so repeat
        // saves update the row rather than fail.
        return "INSERT OR REPLACE INTO `favorites`(`linkToMovie`,`fullMovie`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorites value) {
        if (value.getLinkToMovie() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLinkToMovie());
        }
        final String _tmp;
        // The movie is serialised to JSON before binding; a null converter result is bound as SQL
        // NULL.
        _tmp = DatabaseConverters.fromMovie(value.getFullMovie());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favorites WHERE linkToMovie = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllFavs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favorites";
        return _query;
      }
    };
  }

  @Override
  public void addMovieToFavs(Favorites favorites) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavorites.insert(favorites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavorite(String linkToMovie) {
    // Equality, not LIKE, so only the exact link is removed; a null link binds NULL and removes
    // nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorite.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (linkToMovie == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, linkToMovie);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavorite.release(_stmt);
    }
  }

  @Override
  public void deleteAllFavs() {
    // The shared statement is taken before the transaction and returned in finally, so it goes
    // back to the pool even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFavs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFavs.release(_stmt);
    }
  }

  @Override
  public List<FullMovie> getAllFavourites() {
    final String _sql = "SELECT fullMovie FROM favorites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Only the fullMovie column is selected, so each row is read at index 0 and decoded back to
      // a FullMovie; an empty table gives an empty list.
      final List<FullMovie> _result = new ArrayList<FullMovie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FullMovie _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = DatabaseConverters.fromString(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FullMovie getFavFromLink(String linkToMovie) {
    final String _sql = "SELECT fullMovie FROM favorites WHERE linkToMovie = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (linkToMovie == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, linkToMovie);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final FullMovie _result;
      // First row only; with no favorite for the link the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = DatabaseConverters.fromString(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
