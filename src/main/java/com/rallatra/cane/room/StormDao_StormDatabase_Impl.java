/*
 * Maps Storm objects to and from the SQLite table `Storm` through Room. Writes go through three
 * statement adapters that the constructor builds once: add, delete and update. Each write runs as
 * a suspending call on Room's coroutine path inside its own transaction. Reads bind their argument
 * into a pooled RoomSQLiteQuery, walk a cursor, and rebuild each Storm column by column in one
 * fixed order that matches the Storm constructor. getAllStorms returns LiveData that re-runs its
 * query whenever the table is invalidated, while the other reads block the calling thread.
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

/**
 * Callers hold this class through the StormDao interface. The annotation silences
 * unchecked-generic and deprecation warnings for everything in the class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StormDao_StormDatabase_Impl implements StormDao {
  // All three adapters are created on this database, and every query and transaction below runs on
  // it.
  private final RoomDatabase db;

  // Insert adapter that reuses one statement from createQuery and rebinds it for each Storm passed
  // to insert.
  private final EntityInsertionAdapter<Storm> insertionAdapter;

  // Delete adapter keyed on `id`. Its bind sets only the id, so the other fields of the passed
  // Storm have no effect on which row is removed.
  private final EntityDeletionOrUpdateAdapter<Storm> deletionAdapter;

  // Update adapter that rewrites all 19 columns of the row whose `id` equals the passed Storm's
  // id.
  private final EntityDeletionOrUpdateAdapter<Storm> updateAdapter;

  // Builds the three write adapters once; addStorm, deleteStorm and updateStormDetails only reuse
  // them.
  public StormDao_StormDatabase_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Storm>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE makes SQLite skip, with no exception, a row that would break a UNIQUE,
        // PRIMARY KEY or other constraint. The 19 column names and 19 placeholders are in the same
        // order as the binds below, so adding a column means changing both.
        return "INSERT OR IGNORE INTO `Storm` (`id`,`name`,`fullName`,`seq`,`year`,`region`,`scale`,`beginString`,`endString`,`minLat`,`maxLat`,`minLng`,`maxLng`,`maxSust`,`maxGust`,`minPress`,`maxSpeed`,`maxHWidth`,`maxTWidth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
        // seq and year are bound as SQLite integers.
        stmt.bindLong(4, value.getSeq());
        stmt.bindLong(5, value.getYear());
        if (value.getRegion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRegion());
        }
        // scale is bound as a double; it is the column that findStorm and getAllStormsDirect sort
        // by, highest first.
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
        // Positions 10 to 13 are the four latitude and longitude bounds, bound as doubles.
        stmt.bindDouble(10, value.getMinLat());
        stmt.bindDouble(11, value.getMaxLat());
        stmt.bindDouble(12, value.getMinLng());
        stmt.bindDouble(13, value.getMaxLng());
        // Positions 14 to 19 are the integer measures, in the same order as the column list in
        // createQuery.
        stmt.bindLong(14, value.getMaxSust());
        stmt.bindLong(15, value.getMaxGust());
        stmt.bindLong(16, value.getMinPress());
        stmt.bindLong(17, value.getMaxSpeed());
        stmt.bindLong(18, value.getMaxHWidth());
        stmt.bindLong(19, value.getMaxTWidth());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Storm>(__db) {
      @Override
      public String createQuery() {
        // Deletes by `id` only, and no COLLATE NOCASE is added, so whether letter case matters
        // depends on the column's declared collation. If no row has that id, nothing changes and
        // no error is raised.
        return "DELETE FROM `Storm` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Storm value) {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so such a Storm deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Storm>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a constraint violation stops this statement, undoes its changes and
        // throws. That exception then skips setTransactionSuccessful in updateStormDetails.
        // Placeholder 20, in the WHERE clause, selects the row.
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
        // Position 20 repeats the id from position 1, so the row is found by the Storm's current
        // id and SET writes the same id back. This update cannot change a row's key, and a Storm
        // whose id matches no row updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
      }
    };
  }

  // Suspends the caller while the insert runs. The true argument asks Room to use its transaction
  // executor. The Object return is either the Unit result or the coroutine suspension marker, as a
  // Kotlin suspend function appears from Java.
  @Override
  public Object addStorm(final Storm storm, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful below is what commits. If insert throws, that call is skipped
        // and endTransaction in finally rolls back. Without the finally block the transaction
        // would stay open on this connection.
        db.beginTransaction();
        try {
          // Because of INSERT OR IGNORE, this returns normally even when the row was skipped.
          insertionAdapter.insert(storm);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Follows the same suspend-and-transaction steps as addStorm but runs the delete adapter, so the
  // row is chosen only by storm's id.
  @Override
  public Object deleteStorm(final Storm storm, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle returns the number of rows removed; that count is dropped here, so the caller
          // cannot tell a missing row from a deleted one.
          deletionAdapter.handle(storm);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Overwrites each stored column of the row with storm's id using whatever storm holds, so its
  // nulls and zeros replace the stored values too.
  @Override
  public Object updateStormDetails(final Storm storm, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // An UPDATE OR ABORT conflict throws here, so the transaction ends without being marked
          // successful and is rolled back.
          updateAdapter.handle(storm);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Blocking read that returns at most one Storm, or null when nothing matches.
  @Override
  public Storm getStormById(String stormId) {
    // COLLATE NOCASE makes the comparison ignore ASCII letter case: an argument "abc12" matches a
    // stored id "ABC12". The lowercase `storm` still names the `Storm` table, because SQLite table
    // names are not case-sensitive.
    final String _sql = "SELECT * FROM storm WHERE id = ? COLLATE NOCASE";
    // Takes a query object from Room's shared pool, sized for one argument. The finally block must
    // return it through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null stormId binds NULL, and `id = NULL` matches no row, so the method then returns null.
    if (stormId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stormId);
    }
    // Room throws here if a suspending transaction is in progress on the calling thread, since
    // this read blocks.
    db.assertNotSuspendingTransaction();
    // false asks for no in-memory copy of the cursor, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the result lacks one of these names, so a renamed column must be renamed here
      // too.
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
      // Only the first row is read. Under NOCASE, ids that differ only in letter case would all
      // match, and which one comes first is not fixed, because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        // String columns are checked with isNull first, so a stored NULL becomes a Java null
        // rather than going through getString.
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
        // Numeric columns are read with no null check and passed to the Storm constructor as
        // primitives.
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
        // Arguments follow the Storm constructor's order, which matches the insert's column order.
        // Swapping two values of the same type, such as minLat and maxLat, would still compile and
        // silently mix up the fields.
        _result = new Storm(_tmpId,_tmpName,_tmpFullName,_tmpSeq,_tmpYear,_tmpRegion,_tmpScale,_tmpBeginString,_tmpEndString,_tmpMinLat,_tmpMaxLat,_tmpMinLng,_tmpMaxLng,_tmpMaxSust,_tmpMaxGust,_tmpMinPress,_tmpMaxSpeed,_tmpMaxHWidth,_tmpMaxTWidth);
      } else {
        // No matching row gives the caller null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking search on name using SQL LIKE, with the highest scale first. When nothing matches, it
  // returns an empty list, never null.
  @Override
  public List<Storm> findStorm(String searchString) {
    // The argument is the LIKE pattern as given, so the caller supplies wildcards. For example,
    // "%ka%" finds any name containing "ka", while "ka" finds only names equal to it. SQLite's
    // default LIKE ignores ASCII case. Rows with equal scale come back in no fixed order.
    final String _sql = "SELECT * FROM storm where name like ? order by scale desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null searchString makes `name LIKE NULL` evaluate to NULL for every row, so the result is
    // empty.
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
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
      // getCount sizes the list up front; an empty result gives an empty list.
      final List<Storm> _result = new ArrayList<Storm>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once in ORDER BY
      // order, and the list keeps that order.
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
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of the whole table, highest scale first, with the same row mapping as findStorm
  // but no filter. It returns one snapshot and, unlike getAllStorms, does not follow later
  // changes.
  @Override
  public List<Storm> getAllStormsDirect() {
    final String _sql = "SELECT * FROM storm order by scale desc";
    // The query takes zero arguments, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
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
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData holding the full table; this method runs no query itself. Room runs the
  // Callable below when the LiveData is observed, and again after writes that invalidate the storm
  // table, which includes the three writes in this class.
  @Override
  public LiveData<List<Storm>> getAllStorms() {
    // There is no ORDER BY, so the list order is unspecified and can differ from
    // getAllStormsDirect's scale ordering.
    final String _sql = "SELECT * FROM storm";
    // The query object is acquired once here and reused by every run of the Callable, so it is not
    // released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells the invalidation tracker which table's writes trigger a re-run. false
    // means a run is not wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"storm"}, false, new Callable<List<Storm>>() {
      @Override
      public List<Storm> call() throws Exception {
        // Runs on Room's query executor rather than the caller's thread. Unlike the blocking
        // reads, it makes no assertNotSuspendingTransaction check.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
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
          // Each run closes only its cursor; the statement stays alive for the next re-run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list, because every Storm field is bound and read as a String, integer or
  // double column, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
