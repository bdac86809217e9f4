/*
 * Concrete Room database that lazily creates one implementation of each DAO per database object.
 * It also supplies the open helper that creates the single shopping_items table at schema version
 * 1. Room calls createOpenHelper and createInvalidationTracker while initializing. onOpen then
 * stores the opened connection and starts invalidation tracking on it. clearAllTables empties the
 * table inside a transaction.
 */
package org.rendatia.android.shopwithmom.database;

import app.shopping.item.list.data.ItemDao;
import app.shopping.item.list.data.ItemDaoImpl;
import app.shopping.item.list.data.MomDao;
import app.shopping.item.list.data.MomDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

public final class ItemRoomDatabase_Impl extends ItemRoomDatabase {
  public volatile ItemDao _itemDaoImpl;

  public volatile MomDao _momDaoImpl;

  @Override
  public ItemDao itemDao() {
    // The fast path reads the volatile field without locking, and the second null check inside the
    // lock stops two racing threads from building two DAOs.
    if (_itemDaoImpl != null) {
      return _itemDaoImpl;
    } else {
      synchronized(this) {
        if(_itemDaoImpl == null) {
          _itemDaoImpl = new ItemDaoImpl(this);
        }
        return _itemDaoImpl;
      }
    }
  }

  @Override
  public MomDao momDao() {
    if (_momDaoImpl != null) {
      return _momDaoImpl;
    } else {
      synchronized(this) {
        if(_momDaoImpl == null) {
          _momDaoImpl = new MomDaoImpl(this);
        }
        return _momDaoImpl;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The Delegate argument 1 is the schema version; a stored database with a different version
    // goes through Room's migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // created_at is the only column without NOT NULL, and AUTOINCREMENT stops SQLite from
        // reusing ids of deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shopping_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `unit` TEXT NOT NULL, `amount` REAL NOT NULL, `price` REAL NOT NULL, `quantity` REAL NOT NULL, `total` REAL NOT NULL, `price_per_unit` REAL NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `shopping_items`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the opened connection in the base class field before the tracker is set up on that
        // same connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Always reports the schema as valid, so no column check runs on open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "shopping_items_v1");
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only shopping_items is observed, and the two empty maps mean there are no shadow tables and
    // no views.
    return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "shopping_items");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row but keeps the table, and the transaction means a failed delete commits
    // nothing.
    runInTransaction(() -> getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `shopping_items`"));
  }
}
