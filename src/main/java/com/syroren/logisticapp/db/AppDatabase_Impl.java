/*
 * Gives Room the open helper, invalidation tracker and DAO for a one-table database: form_entity,
 * with an auto-increment id and a nullable text column. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates, drops, validates and opens the schema at version 1, and formDao builds
 * one FormDao_Impl on first use and shares it.
 */
package com.syroren.logisticapp.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the form Room's compiler gives; Room finds it by the name AppDatabase_Impl.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Written into room_master_table on creation and passed to RoomOpenHelper as both the identity
   * and the legacy hash, so an existing file that stores a different hash is refused when opened.
   */
  private static final String IDENTITY_HASH = "5f0b2a6d3c1e4f7a9b8c0d1e2f3a4b5c";

  /**
   * volatile so the unlocked check in formDao never sees the reference before the DAO's
   * construction is visible.
   */
  private volatile FormDao _formDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `form_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `form_entity`");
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
        // The base class gets the open database first, then the invalidation tracker is set up on
        // it, and only then do registered callbacks run.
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
        // Expected form_entity after a migration: id INTEGER, not null, first primary-key column;
        // data TEXT, nullable, outside the key; no foreign keys or indexes. Any difference in the
        // file throws.
        final HashMap<String, TableInfo.Column> _columnsFormEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsFormEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFormEntity.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        final TableInfo _infoFormEntity = new TableInfo("form_entity", _columnsFormEntity,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingFormEntity = TableInfo.read(_db, "form_entity");
        if (! _infoFormEntity.equals(_existingFormEntity)) {
          throw new IllegalStateException("Migration didn't properly handle form_entity(com.syroren.logisticapp.db.FormEntity).\n"
                  + " Expected:\n" + _infoFormEntity + "\n"
                  + " Found:\n" + _existingFormEntity);
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists form_entity so writes to it reach observers of that table.
    return new InvalidationTracker(this, "form_entity");
  }

  @Override
  public void clearAllTables() {
    // Asserts it is off the main thread; rows are deleted in a transaction, then the WAL is
    // checkpointed and VACUUM runs only when no outer transaction remains, since SQLite refuses
    // VACUUM inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `form_entity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FormDao formDao() {
    // Double-checked locking: once built, the DAO is returned without locking, and the second
    // check inside the lock stops two threads from each building one.
    if (_formDao != null) {
      return _formDao;
    } else {
      synchronized(this) {
        if(_formDao == null) {
          _formDao = new FormDao_Impl(this);
        }
        return _formDao;
      }
    }
  }
}
