/*
 * Implements the episode queries over one RoomDatabase. The constructor builds three reusable
 * pieces bound to that database: an insert adapter, a delete-by-sid adapter and a shared compiled
 * statement for the bulk delete. Every write runs between beginTransaction and endTransaction and
 * is committed only if setTransactionSuccessful is reached, so an exception rolls it back. Reads
 * acquire a pooled RoomSQLiteQuery and bind their arguments from index 1. They map each cursor row
 * to an Episode through its three-argument constructor plus setSid, then close the cursor and
 * release the query in finally.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EpisodeInterface_Impl implements EpisodeInterface {
  /**
   * Database shared by all adapters and statements below; every method opens its transaction or
   * query on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEpisode;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEpisode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEpisodesFromSerial;

  public EpisodeInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps an Episode to the four insert parameters in column order: sid, title, link, serial.
    this.__insertionAdapterOfEpisode = new EntityInsertionAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a sid of 0 into NULL, so an Episode whose sid is 0 is not stored with a
        // literal 0, and SQLite assigns a fresh id when sid is an integer primary key; OR ABORT
        // makes a constraint clash throw.
        return "INSERT OR ABORT INTO `episode`(`sid`,`title`,`link`,`serial`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Episode value) {
        stmt.bindLong(1, value.getSid());
        // Null strings are bound as SQL NULL because bindString rejects null; the same check
        // repeats for link and serial.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLink());
        }
        if (value.getSerialName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSerialName());
        }
      }
    };
    // Deletes by sid alone, so the other fields of the passed Episode are ignored, and a sid that
    // matches no row deletes nothing.
    this.__deletionAdapterOfEpisode = new EntityDeletionOrUpdateAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `episode` WHERE `sid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Episode value) {
        stmt.bindLong(1, value.getSid());
      }
    };
    // One compiled DELETE reused across calls; acquire hands it out and release gives it back.
    this.__preparedStmtOfDeleteAllEpisodesFromSerial = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM episode WHERE serial LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEpisode(Episode e) {
    // Commit happens only after the insert returns; if it throws, endTransaction runs without
    // setTransactionSuccessful and the row is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisode.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEpisode(Episode e) {
    __db.beginTransaction();
    try {
      // handle binds the sid and runs the delete for this one entity.
      __deletionAdapterOfEpisode.handle(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEpisodesFromSerial(String serialName) {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEpisodesFromSerial.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name binds NULL, and serial LIKE NULL matches no row, so nothing is deleted.
      if (serialName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, serialName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEpisodesFromSerial.release(_stmt);
    }
  }

  @Override
  public List<Episode> getAllEpisodes() {
    final String _sql = "SELECT * FROM episode";
    // Zero bind arguments; the pooled query must be released once the cursor is done, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfSerialName = _cursor.getColumnIndexOrThrow("serial");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        final String _tmpSerialName;
        _tmpSerialName = _cursor.getString(_cursorIndexOfSerialName);
        // sid is not a constructor argument, so it is set after construction; it is read with
        // getInt.
        _item = new Episode(_tmpTitle,_tmpLink,_tmpSerialName);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Episode findEpisodeByTitle(String title, String serialName) {
    final String _sql = "SELECT * FROM episode WHERE title LIKE ? AND serial LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments bind by position: title to index 1 and serialName to index 2, matching the order
    // of the two placeholders.
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (serialName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfSerialName = _cursor.getColumnIndexOrThrow("serial");
      final Episode _result;
      // Only the first row is mapped; with no match the method returns null, so callers must check
      // for it.
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        final String _tmpSerialName;
        _tmpSerialName = _cursor.getString(_cursorIndexOfSerialName);
        _result = new Episode(_tmpTitle,_tmpLink,_tmpSerialName);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Episode findEpisodeByLink(String link) {
    // Matching uses LIKE, so a link containing % or _ can match other links, and ASCII case
    // differences are ignored.
    final String _sql = "SELECT * FROM episode WHERE link LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (link == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, link);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfSerialName = _cursor.getColumnIndexOrThrow("serial");
      final Episode _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        final String _tmpSerialName;
        _tmpSerialName = _cursor.getString(_cursorIndexOfSerialName);
        _result = new Episode(_tmpTitle,_tmpLink,_tmpSerialName);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Episode findEpisodeFromSerial(String serialName) {
    final String _sql = "SELECT * FROM episode WHERE serial LIKE ?";
    // Same single-row mapping as findEpisodeByTitle: first match or null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serialName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfSerialName = _cursor.getColumnIndexOrThrow("serial");
      final Episode _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        final String _tmpSerialName;
        _tmpSerialName = _cursor.getString(_cursorIndexOfSerialName);
        _result = new Episode(_tmpTitle,_tmpLink,_tmpSerialName);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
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
