/*
 * Implements ItemDao by hand over a RoomDatabase. Reads build a LiveData through the invalidation
 * tracker, and each write runs inside runInTransaction, so the tracker notices the change to
 * shopping_items and runs the read again. Insert and update share write, which binds the columns
 * in one fixed order.
 */
package app.shopping.item.list.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.shopping.item.list.ShoppingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ItemDaoImpl implements ItemDao {
  private final RoomDatabase __db;

  public ItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<ShoppingItem>> getAllItems() {
    // The query runs only while the LiveData has active observers, and again after each tracked
    // change; false means the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"shopping_items"}, false, () -> {
      try (Cursor _cursor = __db.query("SELECT `id`,`name`,`unit`,`amount`,`price`,`quantity`,`total`,`price_per_unit`,`description`,`created_at` FROM `shopping_items` ORDER BY `id`", null)) {
        List<ShoppingItem> _result = new ArrayList<>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // Column indexes follow the SELECT list, from 0 for id to 9 for created_at; a NULL
          // created_at becomes a null Date.
          _result.add(new ShoppingItem(_cursor.getInt(0), _cursor.getString(1), _cursor.getString(2),
              _cursor.getDouble(3), _cursor.getDouble(4), _cursor.getDouble(5), _cursor.getDouble(6),
              _cursor.getDouble(7), _cursor.getString(8), _cursor.isNull(9) ? null : new Date(_cursor.getLong(9))));
        }
        return _result;
      }
    });
  }

  /**
   * An id of 0 is bound as NULL, so SQLite assigns the next row id.
   */
  @Override
  public void insert(ShoppingItem item) {
    // The id comes last in the column list to match write, where it is bound as argument 10.
    write("INSERT INTO `shopping_items` (`name`,`unit`,`amount`,`price`,`quantity`,`total`,`price_per_unit`,`description`,`created_at`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))", item);
  }

  @Override
  public void update(ShoppingItem item) {
    // The id, bound last by write, selects the row; an id with no stored row changes nothing.
    write("UPDATE `shopping_items` SET `name` = ?,`unit` = ?,`amount` = ?,`price` = ?,`quantity` = ?,`total` = ?,`price_per_unit` = ?,`description` = ?,`created_at` = ? WHERE `id` = ?", item);
  }

  @Override
  public void deleteItems(List<ShoppingItem> items) {
    __db.runInTransaction(() -> {
      // One statement is compiled per call and rebound for each item; an empty list runs no
      // delete.
      SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `shopping_items` WHERE `id` = ?");
      for (ShoppingItem item : items) {
        _stmt.bindLong(1, item.getId());
        _stmt.executeUpdateDelete();
      }
    });
  }

  /**
   * Binds every column in table order, with the id last, and runs the statement in a transaction
   * so that the InvalidationTracker sees the change.
   */
  private void write(String sql, ShoppingItem item) {
    __db.runInTransaction(() -> {
      SupportSQLiteStatement _stmt = __db.compileStatement(sql);
      _stmt.bindString(1, item.getName());
      _stmt.bindString(2, item.getUnit());
      _stmt.bindDouble(3, item.getAmount());
      _stmt.bindDouble(4, item.getPrice());
      _stmt.bindDouble(5, item.getQuantity());
      _stmt.bindDouble(6, item.getTotal());
      _stmt.bindDouble(7, item.getPricePerUnit());
      _stmt.bindString(8, item.getDescription());
      if (item.getCreatedAt() == null) {
        _stmt.bindNull(9);
      } else {
        _stmt.bindLong(9, item.getCreatedAt().getTime());
      }
      _stmt.bindLong(10, item.getId());
      _stmt.executeUpdateDelete();
    });
  }
}
