/*
 * Declares the item table's operations: one observable read, plus blocking insert, update and bulk
 * delete, implemented by ItemDaoImpl.
 */
package app.shopping.item.list.data;

import androidx.lifecycle.LiveData;

import app.shopping.item.list.ShoppingItem;

import java.util.List;

public interface ItemDao {
  /**
   * Every item, oldest row first; the LiveData is refreshed after each change to the table.
   */
  LiveData<List<ShoppingItem>> getAllItems();

  void insert(ShoppingItem item);

  void update(ShoppingItem item);

  void deleteItems(List<ShoppingItem> items);
}
