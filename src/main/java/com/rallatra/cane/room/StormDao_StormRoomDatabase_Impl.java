/*
 * Stores, changes and reads Storm records in a SQLite table through Room, carrying out the
 * StormDao operations. Writes go through three statement adapters built once in the constructor.
 * The insert and update adapters bind the 19 Storm properties to positional parameters in the
 * exact column order of their SQL. Each write runs as a suspending call inside its own
 * transaction. Reads come in three forms: blocking queries that return a list, a blocking query
 * that returns a single row, and a LiveData that queries again when the table changes. Every read
 * turns its rows back into Storm objects by looking up columns by name and calling the same
 * 19-argument constructor.
 */
package com.rallatra.cane.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StormDao_StormRoomDatabase_Impl implements StormDao {
  // The database handle shared by every adapter and query below, and the object whose transaction
  // calls frame each write.
  private final RoomDatabase __db;

  // Built once and reused by every addStorm call; the adapter compiles its INSERT statement and
  // binds a Storm to it for each insert.
  private final EntityInsertionAdapter<Storm> __insertionAdapterOfStorm;

  // Deletes by id alone, so a Storm passed for deletion only needs its id set; the other fields
  // are never bound.
  private final EntityDeletionOrUpdateAdapter<Storm> __deletionAdapterOfStorm;

  // Rewrites all 19 columns of the row whose id matches the Storm passed in.
  private final EntityDeletionOrUpdateAdapter<Storm> __updateAdapterOfStorm;

  // Only builds the adapters; no SQL runs here. Each adapter compiles its statement when it is
  // first used.
  public StormDao_StormRoomDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStorm = new EntityInsertionAdapter<Storm>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row that would break a table constraint, such as a duplicate key, is
        // skipped without error, so addStorm does not overwrite an existing storm. The 19 column
        // names fix the parameter positions that bind must fill.
        return "INSERT OR IGNORE INTO `Storm` (`id`,`name`,`fullName`,`seq`,`year`,`region`,`scale`,`beginString`,`endString`,`minLat`,`maxLat`,`minLng`,`maxLng`,`maxSust`,`maxGust`,`minPress`,`maxSpeed`,`maxHWidth`,`maxTWidth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Storm value) {
        // String properties are checked for null because bindString does not accept null; a null
        // property is stored as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFullName());
        }
        // seq and year go through bindLong, so an int value widens to a long without change.
        stmt.bindLong(4, value.getSeq());
        stmt.bindLong(5, value.getYear());
        if (value.getRegion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRegion());
        }
        // scale is bound as a floating-point value. The read queries sort on this column, highest
        // first.
        stmt.bindDouble(7, value.getScale());
        if (value.getBeginString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBeginString());
        }
        if (value.getEndString() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEndString());
        }
        // The four bounding coordinates are bound as doubles in the order minLat, maxLat, minLng,
        // maxLng, matching parameters 10 to 13.
        stmt.bindDouble(10, value.getMinLat());
        stmt.bindDouble(11, value.getMaxLat());
        stmt.bindDouble(12, value.getMinLng());
        stmt.bindDouble(13, value.getMaxLng());
        // The six remaining numeric properties, parameters 14 to 19, are bound as whole numbers
        // with no null check.
        stmt.bindLong(14, value.getMaxSust());
        stmt.bindLong(15, value.getMaxGust());
        stmt.bindLong(16, value.getMinPress());
        stmt.bindLong(17, value.getMaxSpeed());
        stmt.bindLong(18, value.getMaxHWidth());
        stmt.bindLong(19, value.getMaxTWidth());
      }
    };
    this.__deletionAdapterOfStorm = new EntityDeletionOrUpdateAdapter<Storm>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only. A Storm whose id matches no row deletes nothing, and this is not
        // reported as an error.
        return "DELETE FROM `Storm` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Storm value) {
        // A null id binds NULL, and in SQL `id = NULL` is never true, so a Storm without an id
        // deletes no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfStorm = new EntityDeletionOrUpdateAdapter<Storm>(__db) {
      @Override
      public String createQuery() {
        // The SET list rewrites id with the same value it is matched on, so the row keeps its id.
        // With OR ABORT, a constraint violation stops the statement and throws, which in turn
        // rolls back the transaction opened by updateStormDetails.
        return "UPDATE OR ABORT `Storm` SET `id` = ?,`name` = ?,`fullName` = ?,`seq` = ?,`year` = ?,`region` = ?,`scale` = ?,`beginString` = ?,`endString` = ?,`minLat` = ?,`maxLat` = ?,`minLng` = ?,`maxLng` = ?,`maxSust` = ?,`maxGust` = ?,`minPress` = ?,`maxSpeed` = ?,`maxHWidth` = ?,`maxTWidth` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Storm value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFullName());
        }
        stmt.bindLong(4, value.getSeq());
        stmt.bindLong(5, value.getYear());
        if (value.getRegion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRegion());
        }
        stmt.bindDouble(7, value.getScale());
        if (value.getBeginString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBeginString());
        }
        if (value.getEndString() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEndString());
        }
        stmt.bindDouble(10, value.getMinLat());
        stmt.bindDouble(11, value.getMaxLat());
        stmt.bindDouble(12, value.getMinLng());
        stmt.bindDouble(13, value.getMaxLng());
        stmt.bindLong(14, value.getMaxSust());
        stmt.bindLong(15, value.getMaxGust());
        stmt.bindLong(16, value.getMinPress());
        stmt.bindLong(17, value.getMaxSpeed());
        stmt.bindLong(18, value.getMaxHWidth());
        stmt.bindLong(19, value.getMaxTWidth());
        // This second id binding picks the row. A null id matches no row, so the update changes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
      }
    };
  }

  @Override
  public Object addStorm(final Storm storm, Continuation<? super Unit> continuation) {
    // The true flag asks CoroutinesRoom to run the callable as a transaction on a background
    // dispatcher and to resume the continuation when it finishes or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction must begin before any adapter call so that a failed write can be rolled
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStorm.insert(storm);
          // This is reached only if the insert returned normally. If the insert threw, the flag
          // stays unset and endTransaction rolls the work back.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin unit value that the suspending signature expects as its
          // result.
          return Unit.INSTANCE;
        } finally {
          // endTransaction runs on success and on failure alike. Skipping it would leave the
          // transaction open on this connection.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteStorm(final Storm storm, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfStorm.handle(storm);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateStormDetails(final Storm storm, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfStorm.handle(storm);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public List<Storm> findStorm(final String searchString) {
    // The search string is bound exactly as given, with no wildcards added. For example, "KAT%"
    // matches names starting with KAT, while "KAT" matches only that exact name. SQLite's LIKE
    // ignores case for ASCII letters by default. The table is named storm here and `Storm` in the
    // writes; SQLite treats table names without regard to case.
    final String _sql = "SELECT * FROM storm where name like ? order by scale desc";
    // The statement is taken from Room's shared pool with room for one argument, and must be
    // released afterward.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null search string binds NULL. In SQL, LIKE NULL is never true, so the result is an empty
    // list.
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    // Room throws here if this blocking read is called from inside a suspending transaction, where
    // a blocking query is not allowed.
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is used as returned, without being copied first. The
    // null argument means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * returns columns in the table's own order, so each index is looked up once by name
      // before the loop. A missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
      final int _cursorIndexOfBeginString = CursorUtil.getColumnIndexOrThrow(_cursor, "beginString");
      final int _cursorIndexOfEndString = CursorUtil.getColumnIndexOrThrow(_cursor, "endString");
      final int _cursorIndexOfMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minLat");
      final int _cursorIndexOfMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLat");
      final int _cursorIndexOfMinLng = CursorUtil.getColumnIndexOrThrow(_cursor, "minLng");
      final int _cursorIndexOfMaxLng = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLng");
      final int _cursorIndexOfMaxSust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSust");
      final int _cursorIndexOfMaxGust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGust");
      final int _cursorIndexOfMinPress = CursorUtil.getColumnIndexOrThrow(_cursor, "minPress");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfMaxHWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHWidth");
      final int _cursorIndexOfMaxTWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTWidth");
      // Sizing the list with the cursor's row count avoids growing it while rows are added. A
      // query with no matches gives an empty list, not null.
      final List<Storm> _result = new ArrayList<Storm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Storm _item;
        final String _tmpId;
        // Text columns are checked with isNull so that a stored NULL becomes a null String.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpFullName;
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _tmpFullName = null;
        } else {
          _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        }
        final int _tmpSeq;
        // Integer and real columns are read directly, with no null check.
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final String _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        }
        final double _tmpScale;
        _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
        final String _tmpBeginString;
        if (_cursor.isNull(_cursorIndexOfBeginString)) {
          _tmpBeginString = null;
        } else {
          _tmpBeginString = _cursor.getString(_cursorIndexOfBeginString);
        }
        final String _tmpEndString;
        if (_cursor.isNull(_cursorIndexOfEndString)) {
          _tmpEndString = null;
        } else {
          _tmpEndString = _cursor.getString(_cursorIndexOfEndString);
        }
        final double _tmpMinLat;
        _tmpMinLat = _cursor.getDouble(_cursorIndexOfMinLat);
        final double _tmpMaxLat;
        _tmpMaxLat = _cursor.getDouble(_cursorIndexOfMaxLat);
        final double _tmpMinLng;
        _tmpMinLng = _cursor.getDouble(_cursorIndexOfMinLng);
        final double _tmpMaxLng;
        _tmpMaxLng = _cursor.getDouble(_cursorIndexOfMaxLng);
        final int _tmpMaxSust;
        _tmpMaxSust = _cursor.getInt(_cursorIndexOfMaxSust);
        final int _tmpMaxGust;
        _tmpMaxGust = _cursor.getInt(_cursorIndexOfMaxGust);
        final int _tmpMinPress;
        _tmpMinPress = _cursor.getInt(_cursorIndexOfMinPress);
        final int _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        final int _tmpMaxHWidth;
        _tmpMaxHWidth = _cursor.getInt(_cursorIndexOfMaxHWidth);
        final int _tmpMaxTWidth;
        _tmpMaxTWidth = _cursor.getInt(_cursorIndexOfMaxTWidth);
        // Constructor arguments follow the same 19-column order used by the insert bind, so adding
        // a Storm property means changing this call in every read method.
        _item = new Storm(_tmpId,_tmpName,_tmpFullName,_tmpSeq,_tmpYear,_tmpRegion,_tmpScale,_tmpBeginString,_tmpEndString,_tmpMinLat,_tmpMaxLat,_tmpMinLng,_tmpMaxLng,_tmpMaxSust,_tmpMaxGust,_tmpMinPress,_tmpMaxSpeed,_tmpMaxHWidth,_tmpMaxTWidth);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both run even if decoding
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Storm>> getAllStorms() {
    final String _sql = "SELECT * FROM storm";
    // This statement is acquired once and reused on every re-run of the query below, so it is not
    // released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room's invalidation tracker which writes to watch. The false
    // argument means each re-run reads outside a transaction. The callable runs on Room's query
    // executor, not on the caller's thread.
    return __db.getInvalidationTracker().createLiveData(new String[]{"storm"}, false, new Callable<List<Storm>>() {
      @Override
      public List<Storm> call() throws Exception {
        // Each run opens a new cursor on the shared statement. The query has no ORDER BY, so rows
        // come in whatever order SQLite returns them.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // As in findStorm, column indexes are looked up by name on every run before any row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
          final int _cursorIndexOfBeginString = CursorUtil.getColumnIndexOrThrow(_cursor, "beginString");
          final int _cursorIndexOfEndString = CursorUtil.getColumnIndexOrThrow(_cursor, "endString");
          final int _cursorIndexOfMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minLat");
          final int _cursorIndexOfMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLat");
          final int _cursorIndexOfMinLng = CursorUtil.getColumnIndexOrThrow(_cursor, "minLng");
          final int _cursorIndexOfMaxLng = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLng");
          final int _cursorIndexOfMaxSust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSust");
          final int _cursorIndexOfMaxGust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGust");
          final int _cursorIndexOfMinPress = CursorUtil.getColumnIndexOrThrow(_cursor, "minPress");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMaxHWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHWidth");
          final int _cursorIndexOfMaxTWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTWidth");
          // A run with no rows delivers an empty list to observers.
          final List<Storm> _result = new ArrayList<Storm>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Storm _item;
            final String _tmpId;
            // Decoding follows findStorm: null checks on text columns only, then the 19-argument
            // constructor.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpFullName;
            if (_cursor.isNull(_cursorIndexOfFullName)) {
              _tmpFullName = null;
            } else {
              _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            }
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final int _tmpYear;
            _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            final String _tmpRegion;
            if (_cursor.isNull(_cursorIndexOfRegion)) {
              _tmpRegion = null;
            } else {
              _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            }
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            final String _tmpBeginString;
            if (_cursor.isNull(_cursorIndexOfBeginString)) {
              _tmpBeginString = null;
            } else {
              _tmpBeginString = _cursor.getString(_cursorIndexOfBeginString);
            }
            final String _tmpEndString;
            if (_cursor.isNull(_cursorIndexOfEndString)) {
              _tmpEndString = null;
            } else {
              _tmpEndString = _cursor.getString(_cursorIndexOfEndString);
            }
            final double _tmpMinLat;
            _tmpMinLat = _cursor.getDouble(_cursorIndexOfMinLat);
            final double _tmpMaxLat;
            _tmpMaxLat = _cursor.getDouble(_cursorIndexOfMaxLat);
            final double _tmpMinLng;
            _tmpMinLng = _cursor.getDouble(_cursorIndexOfMinLng);
            final double _tmpMaxLng;
            _tmpMaxLng = _cursor.getDouble(_cursorIndexOfMaxLng);
            final int _tmpMaxSust;
            _tmpMaxSust = _cursor.getInt(_cursorIndexOfMaxSust);
            final int _tmpMaxGust;
            _tmpMaxGust = _cursor.getInt(_cursorIndexOfMaxGust);
            final int _tmpMinPress;
            _tmpMinPress = _cursor.getInt(_cursorIndexOfMinPress);
            final int _tmpMaxSpeed;
            _tmpMaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
            final int _tmpMaxHWidth;
            _tmpMaxHWidth = _cursor.getInt(_cursorIndexOfMaxHWidth);
            final int _tmpMaxTWidth;
            _tmpMaxTWidth = _cursor.getInt(_cursorIndexOfMaxTWidth);
            _item = new Storm(_tmpId,_tmpName,_tmpFullName,_tmpSeq,_tmpYear,_tmpRegion,_tmpScale,_tmpBeginString,_tmpEndString,_tmpMinLat,_tmpMaxLat,_tmpMinLng,_tmpMaxLng,_tmpMaxSust,_tmpMaxGust,_tmpMinPress,_tmpMaxSpeed,_tmpMaxHWidth,_tmpMaxTWidth);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement must stay usable for later
          // re-runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Storm> getAllStormsDirect() {
    final String _sql = "SELECT * FROM storm order by scale desc";
    // The statement is acquired with zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As in findStorm, this throws if called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups and row decoding match findStorm; only the SQL differs.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
      final int _cursorIndexOfBeginString = CursorUtil.getColumnIndexOrThrow(_cursor, "beginString");
      final int _cursorIndexOfEndString = CursorUtil.getColumnIndexOrThrow(_cursor, "endString");
      final int _cursorIndexOfMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minLat");
      final int _cursorIndexOfMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLat");
      final int _cursorIndexOfMinLng = CursorUtil.getColumnIndexOrThrow(_cursor, "minLng");
      final int _cursorIndexOfMaxLng = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLng");
      final int _cursorIndexOfMaxSust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSust");
      final int _cursorIndexOfMaxGust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGust");
      final int _cursorIndexOfMinPress = CursorUtil.getColumnIndexOrThrow(_cursor, "minPress");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfMaxHWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHWidth");
      final int _cursorIndexOfMaxTWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTWidth");
      // An empty table gives an empty list, not null.
      final List<Storm> _result = new ArrayList<Storm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Storm _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpFullName;
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _tmpFullName = null;
        } else {
          _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        }
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final String _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        }
        final double _tmpScale;
        _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
        final String _tmpBeginString;
        if (_cursor.isNull(_cursorIndexOfBeginString)) {
          _tmpBeginString = null;
        } else {
          _tmpBeginString = _cursor.getString(_cursorIndexOfBeginString);
        }
        final String _tmpEndString;
        if (_cursor.isNull(_cursorIndexOfEndString)) {
          _tmpEndString = null;
        } else {
          _tmpEndString = _cursor.getString(_cursorIndexOfEndString);
        }
        final double _tmpMinLat;
        _tmpMinLat = _cursor.getDouble(_cursorIndexOfMinLat);
        final double _tmpMaxLat;
        _tmpMaxLat = _cursor.getDouble(_cursorIndexOfMaxLat);
        final double _tmpMinLng;
        _tmpMinLng = _cursor.getDouble(_cursorIndexOfMinLng);
        final double _tmpMaxLng;
        _tmpMaxLng = _cursor.getDouble(_cursorIndexOfMaxLng);
        final int _tmpMaxSust;
        _tmpMaxSust = _cursor.getInt(_cursorIndexOfMaxSust);
        final int _tmpMaxGust;
        _tmpMaxGust = _cursor.getInt(_cursorIndexOfMaxGust);
        final int _tmpMinPress;
        _tmpMinPress = _cursor.getInt(_cursorIndexOfMinPress);
        final int _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        final int _tmpMaxHWidth;
        _tmpMaxHWidth = _cursor.getInt(_cursorIndexOfMaxHWidth);
        final int _tmpMaxTWidth;
        _tmpMaxTWidth = _cursor.getInt(_cursorIndexOfMaxTWidth);
        _item = new Storm(_tmpId,_tmpName,_tmpFullName,_tmpSeq,_tmpYear,_tmpRegion,_tmpScale,_tmpBeginString,_tmpEndString,_tmpMinLat,_tmpMaxLat,_tmpMinLng,_tmpMaxLng,_tmpMaxSust,_tmpMaxGust,_tmpMinPress,_tmpMaxSpeed,_tmpMaxHWidth,_tmpMaxTWidth);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as findStorm: close the cursor, then release the statement.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Storm getStormById(final String stormId) {
    // COLLATE NOCASE makes the id comparison ignore ASCII case, so "ab12" finds a row stored as
    // "AB12". If several stored ids differ only in case, more than one row can match.
    final String _sql = "SELECT * FROM storm WHERE id = ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method returns null.
    if (stormId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stormId);
    }
    // As in findStorm, this throws if called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name before the cursor is moved, as in the list queries.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
      final int _cursorIndexOfBeginString = CursorUtil.getColumnIndexOrThrow(_cursor, "beginString");
      final int _cursorIndexOfEndString = CursorUtil.getColumnIndexOrThrow(_cursor, "endString");
      final int _cursorIndexOfMinLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minLat");
      final int _cursorIndexOfMaxLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLat");
      final int _cursorIndexOfMinLng = CursorUtil.getColumnIndexOrThrow(_cursor, "minLng");
      final int _cursorIndexOfMaxLng = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLng");
      final int _cursorIndexOfMaxSust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSust");
      final int _cursorIndexOfMaxGust = CursorUtil.getColumnIndexOrThrow(_cursor, "maxGust");
      final int _cursorIndexOfMinPress = CursorUtil.getColumnIndexOrThrow(_cursor, "minPress");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfMaxHWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHWidth");
      final int _cursorIndexOfMaxTWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTWidth");
      final Storm _result;
      // Only the first row is decoded. The query has no ORDER BY, so when several rows match,
      // which one is returned is not defined.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpFullName;
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _tmpFullName = null;
        } else {
          _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        }
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final String _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        }
        final double _tmpScale;
        _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
        final String _tmpBeginString;
        if (_cursor.isNull(_cursorIndexOfBeginString)) {
          _tmpBeginString = null;
        } else {
          _tmpBeginString = _cursor.getString(_cursorIndexOfBeginString);
        }
        final String _tmpEndString;
        if (_cursor.isNull(_cursorIndexOfEndString)) {
          _tmpEndString = null;
        } else {
          _tmpEndString = _cursor.getString(_cursorIndexOfEndString);
        }
        final double _tmpMinLat;
        _tmpMinLat = _cursor.getDouble(_cursorIndexOfMinLat);
        final double _tmpMaxLat;
        _tmpMaxLat = _cursor.getDouble(_cursorIndexOfMaxLat);
        final double _tmpMinLng;
        _tmpMinLng = _cursor.getDouble(_cursorIndexOfMinLng);
        final double _tmpMaxLng;
        _tmpMaxLng = _cursor.getDouble(_cursorIndexOfMaxLng);
        final int _tmpMaxSust;
        _tmpMaxSust = _cursor.getInt(_cursorIndexOfMaxSust);
        final int _tmpMaxGust;
        _tmpMaxGust = _cursor.getInt(_cursorIndexOfMaxGust);
        final int _tmpMinPress;
        _tmpMinPress = _cursor.getInt(_cursorIndexOfMinPress);
        final int _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        final int _tmpMaxHWidth;
        _tmpMaxHWidth = _cursor.getInt(_cursorIndexOfMaxHWidth);
        final int _tmpMaxTWidth;
        _tmpMaxTWidth = _cursor.getInt(_cursorIndexOfMaxTWidth);
        _result = new Storm(_tmpId,_tmpName,_tmpFullName,_tmpSeq,_tmpYear,_tmpRegion,_tmpScale,_tmpBeginString,_tmpEndString,_tmpMinLat,_tmpMaxLat,_tmpMinLng,_tmpMaxLng,_tmpMaxSust,_tmpMaxGust,_tmpMinPress,_tmpMaxSpeed,_tmpMaxHWidth,_tmpMaxTWidth);
      } else {
        // No matching row gives null, so callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on both the found and the not-found paths, and also if decoding throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, reporting that none of this class's columns needs a type converter;
  // every Storm property is bound and read as a string, integer or real value.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
