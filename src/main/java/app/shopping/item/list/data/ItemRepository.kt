/*
 * Passes every call straight to the DAO; allItems is fetched once, so all observers share one
 * LiveData instance.
 */
package app.shopping.item.list.data

import androidx.lifecycle.LiveData
import app.shopping.item.list.ShoppingItem

/**
 * The items' single source. Its writes block, so callers run them off the main thread.
 */
class ItemRepository(private val itemDao: ItemDao) {

    val allItems: LiveData<List<ShoppingItem>> = itemDao.getAllItems()

    fun insert(item: ShoppingItem) = itemDao.insert(item)

    fun update(item: ShoppingItem) = itemDao.update(item)

    fun delete(items: List<ShoppingItem>) = itemDao.deleteItems(items)
}
