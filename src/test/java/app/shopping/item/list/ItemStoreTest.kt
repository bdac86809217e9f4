/*
 * Checks the item database under Robolectric through the real view model and repository. waitFor
 * polls LiveData while running the main looper. freshDatabase runs before each test, so every test
 * starts with an empty file and a newly built database instance.
 */
package app.shopping.item.list

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.rendatia.android.shopwithmom.database.ItemRoomDatabase
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

/** Waits, running the main looper, until [value] gives something other than null. */
fun <T : Any> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // LiveData results are delivered on the main looper, which does not advance here unless it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        // After 5000 ms the check throws an IllegalStateException with the message "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/**
 * Closes and deletes the database that an earlier test opened. Its file may lie in that test's
 * folder: the lifecycle library keeps the first application for the view models of later tests.
 */
fun freshDatabase() {
    val database = ItemRoomDatabase.instance ?: return
    // The path is read while the database is still open.
    val file = File(database.openHelper.writableDatabase.path!!)
    database.close()
    // Clearing the instance makes the next getDatabase call build a new database.
    ItemRoomDatabase.instance = null
    SQLiteDatabase.deleteDatabase(file)
}

@RunWith(RobolectricTestRunner::class)
class ItemStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() = freshDatabase()

    @Test
    fun repositoryInsertsUpdatesAndDeletesRowsAndTheLiveDataFollows() {
        val model = ItemViewModel(app)
        // An observer keeps the LiveData active; without one its query never runs and value stays
        // null.
        model.allItems.observeForever { }
        val milk = ShoppingItem(0, "Milk", "litre", 2.0, 1.5, 3.0, 4.5, 0.75, "semi-skimmed", Date(1_700_000_000_000))
        val bread = ShoppingItem(0, "Bread", "", 1.0, 2.0, 1.0, 2.0, 2.0, "", Date(1_700_000_100_000))
        // Writes block, so they run on Dispatchers.IO and not on the test thread.
        runBlocking(Dispatchers.IO) {
            model.repository.insert(milk)
            model.repository.insert(bread)
        }
        val stored = waitFor { model.allItems.value?.takeIf { it.size == 2 } }
        // SQLite picks the ids, so the expected items take them from the stored rows; ORDER BY id
        // keeps milk first.
        assertEquals(listOf(milk.copy(id = stored[0].id), bread.copy(id = stored[1].id)), stored)

        // The new total is price 2.0 × quantity 3.0 = 6.0.
        val dearerMilk = stored[0].copy(price = 2.0, total = 6.0)
        runBlocking(Dispatchers.IO) { model.repository.update(dearerMilk) }
        assertEquals(listOf(dearerMilk, stored[1]), waitFor { model.allItems.value?.takeIf { it[0].price == 2.0 } })

        runBlocking(Dispatchers.IO) { model.deleteItems(listOf(dearerMilk)) }
        assertEquals(listOf(stored[1]), waitFor { model.allItems.value?.takeIf { it.size == 1 } })
    }

    @Test
    fun databaseIsOneSharedFileThatADowngradeRebuilds() {
        // A file left by a newer schema: without the destructive fallback Room refuses to open it.
        app.openOrCreateDatabase("shop_with_mom.db", 0, null).use {
            it.execSQL("CREATE TABLE shopping_items (x)")
            it.execSQL("INSERT INTO shopping_items VALUES (1)")
            it.version = 5
        }
        val scope = CoroutineScope(Dispatchers.IO)
        val database = ItemRoomDatabase.COMPANION.getDatabase(app, scope)
        // A second call with the same application returns the very same instance.
        assertSame(database, ItemRoomDatabase.COMPANION.getDatabase(app, scope))

        val file = database.openHelper.writableDatabase
        assertEquals(app.getDatabasePath("shop_with_mom.db").path, file.path)
        // Version 1, not 5, shows the newer file was rebuilt, leaving an empty table with the ten
        // columns the DAO reads.
        assertEquals(1, file.version)
        file.query("SELECT * FROM shopping_items").use {
            assertEquals(0, it.count)
            assertEquals(10, it.columnCount)
        }
    }
}
