/*
 * Opens the item database through getDatabase, tied to viewModelScope, and wraps its item DAO in
 * one repository. It re-exposes that repository's LiveData list, so every screen observing
 * allItems sees the same rows.
 */
package app.shopping.item.list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.shopping.item.list.data.ItemRepository
import org.rendatia.android.shopwithmom.database.ItemRoomDatabase

/**
 * Shared by the activity's screens; holds the repository and the list of all items.
 */
class ItemViewModel(application: Application) : AndroidViewModel(application) {

    val repository: ItemRepository =
        ItemRepository(ItemRoomDatabase.COMPANION.getDatabase(application, viewModelScope).itemDao())

    val allItems: LiveData<List<ShoppingItem>> = repository.allItems

    /**
     * Runs the DAO's delete transaction directly, so the caller blocks until every listed row is
     * gone.
     */
    fun deleteItems(items: List<ShoppingItem>) = repository.delete(items)
}
