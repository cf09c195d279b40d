/*
 * Stores and reads FormEntity rows in the form_entity table through a Room database. insertData
 * writes one row, deleteData removes a batch by id, and getTopByLimit reads back the rows with the
 * smallest ids. The FormRequest payload is stored as a string: one shared Converters instance
 * turns it into a string on write and back into a FormRequest on read.
 */
package com.syroren.logisticapp.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import com.syroren.logisticapp.FormRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FormDao_Impl implements FormDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFormEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFormEntity;

  private final Converters __converters = new Converters();

  public FormDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormEntity = new EntityInsertionAdapter<FormEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL instead of an id of 0. Any other id is written as given, and OR
        // REPLACE overwrites a row that conflicts with it.
        return "INSERT OR REPLACE INTO `form_entity`(`id`,`data`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormEntity value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = __converters.formRequestToDb(value.getData());
        // A null converted payload is bound as SQL NULL rather than being passed to bindString.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfFormEntity = new EntityDeletionOrUpdateAdapter<FormEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `form_entity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormEntity value) {
        // Only the id is bound, so a row is deleted by id alone, whatever its data holds.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertData(FormEntity e) {
    // The insert commits only if setTransactionSuccessful is reached. If an exception skips that
    // call, endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFormEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteData(List<FormEntity> data) {
    // The whole list is deleted in one transaction, so a failure partway leaves none of the batch
    // deleted.
    __db.beginTransaction();
    try {
      __deletionAdapterOfFormEntity.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FormEntity> getTopByLimit(int limit) {
    final String _sql = "select * from form_entity order by id asc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For a limit of 3, the query returns the three lowest ids in ascending order, or fewer if the
    // table holds fewer rows.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final List<FormEntity> _result = new ArrayList<FormEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormEntity _item;
        _item = new FormEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfData);
        final FormRequest _tmpData;
        _tmpData = __converters.dbToFormRequest(_tmp);
        _item.setData(_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released here even when converting a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
