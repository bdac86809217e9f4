/*
 * Drives the tabbed activity, the item editor and the shopping list adapter together under
 * Robolectric. Each test starts from a fresh database and activity, stores items through the
 * repository or through an editor reply, then reads back row views. It waits with waitFor because
 * list updates arrive through LiveData on the main looper.
 */
package org.rendatia.android.shopwithmom

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.shopping.item.list.ShoppingItem
import app.shopping.item.list.ShoppingItemAdapter
import app.shopping.item.list.freshDatabase
import app.shopping.item.list.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var activity: TabbedActivity
    /**
     * Milk's total is 1.239 × 3 = 3.717 and its per-unit price is 1.239 / 2 = 0.6195; the share
     * test checks how both are rounded for display.
     */
    private val milk = ShoppingItem(0, "Milk", "litre", 2.0, 1.239, 3.0, 3.717, 0.6195, "semi-skimmed", Date())
    /**
     * Bread has a blank unit and a per-unit price of 1 / 3, to show how a blank unit and a
     * repeating decimal are displayed.
     */
    private val bread = ShoppingItem(0, "Bread", " ", 3.0, 1.0, 1.0, 1.0, 1.0 / 3, "", Date())

    @Before
    fun start() {
        // The database is reset before the activity is built, so the activity's view model opens a
        // new, empty one.
        freshDatabase()
        activity = Robolectric.buildActivity(TabbedActivity::class.java).setup().get()
    }

    @Test
    fun addItemFromComparisonsTabShowsItsRow() {
        // The comparisons fragment may not be attached yet, so the test waits for its button.
        waitFor { activity.findViewById<Button>(R.id.addItemButton) }.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(3, request.requestCode)
        // Enters name Milk, unit litre, amount 2, price 1.5, quantity 3 and an empty description,
        // then presses save.
        val editor = save(request.intent, "Milk", "litre", "2", "1.5", "3", "")
        val reply = shadowOf(editor).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val created = reply.getParcelableExtra<ShoppingItem>("org.rendatia.android.shopwithmom.CREATE_ITEM_FROM_COMPARE_REPLY")!!
        assertEquals(0.75, created.pricePerUnit, 1e-9)
        assertTrue(created.createdAt != null)
        // Hands the editor's reply to the activity as its result, after which one stored row is
        // expected.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, reply)

        val row = rows(1)[0]
        // Expects the name, two spaces, the unit with a capital first letter, and the amount
        // without a trailing ".0".
        assertEquals("Milk  Litre: 2", row.text(R.id.mainItemNameWithUnit))
        assertEquals("1.5", row.text(R.id.mainItemPrice))
        assertEquals("3", row.text(R.id.mainQuantity))
        // The total is 1.5 × 3 = 4.5.
        assertEquals("4.5", row.text(R.id.mainItemTotal))
        assertEquals("$", row.text(R.id.mainItemPriceCurrencyLabel))
        // The creation date is expected in the default locale's short date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(created.createdAt!!), row.text(R.id.mainItemCreatedAt))
    }

    @Test
    fun tapOnRowEditsThatItemInPlace() {
        store(milk)
        rows(1)[0].performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Rows start edits with request code 4, where the add button uses 3.
        assertEquals(4, request.requestCode)
        val editor = Robolectric.buildActivity(ShoppingItemActivity::class.java, request.intent).setup().get()
        assertEquals("Milk", editor.findViewById<EditText>(R.id.editItemName).text.toString())
        val original = request.intent.getParcelableExtra<ShoppingItem>("org.rendatia.android.shopwithmom.CREATE_EDIT_ITEM_REPLY")!!
        editor.findViewById<EditText>(R.id.editItemPrice).setText("2")
        editor.findViewById<Button>(R.id.buttonSave).performClick()
        val edited = shadowOf(editor).resultIntent.getParcelableExtra<ShoppingItem>("org.rendatia.android.shopwithmom.CREATE_EDIT_ITEM_REPLY")!!
        // The new price 2 gives a total of 2 × 3 = 6 and a per-unit price of 2 / 2 = 1; the id,
        // name, unit and date stay as they were.
        assertEquals(original.copy(price = 2.0, total = 6.0, pricePerUnit = 1.0), edited)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)

        // Waits for the LiveData update that carries the edited price.
        val row = waitFor { rows(1)[0].takeIf { it.text(R.id.mainItemPrice) == "2" } }
        assertEquals("6", row.text(R.id.mainItemTotal))
    }

    @Test
    fun editorRefusesABlankNameAndCountsEmptyNumbersAsZero() {
        // A name of one space counts as blank, so the first save is refused.
        val editor = save(Intent(), " ", "", "", "", "", "")
        assertEquals("Enter a name", editor.findViewById<EditText>(R.id.editItemName).error)
        assertFalse(editor.isFinishing)
        editor.findViewById<EditText>(R.id.editItemName).setText("Salt")
        editor.findViewById<Button>(R.id.buttonSave).performClick()
        val item = shadowOf(editor).resultIntent.getParcelableExtra<ShoppingItem>("org.rendatia.android.shopwithmom.CREATE_ITEM_FROM_COMPARE_REPLY")!!
        // All five numbers are 0, and the per-unit price is 0 because an amount of 0 takes the
        // guarded branch.
        assertEquals(listOf(0.0, 0.0, 0.0, 0.0, 0.0), listOf(item.amount, item.price, item.quantity, item.total, item.pricePerUnit))
    }

    @Test
    fun longPressTapsAndCheckboxesSelectRowsUntilTheBarCloses() {
        store(milk, bread)
        val rows = rows(2)
        // A long press opens the action mode with one row chosen and shows the checkbox on every
        // row.
        rows[0].performLongClick()
        val adapter = adapter()
        assertEquals("1 selected", adapter.actionMode!!.title)
        assertEquals(View.VISIBLE, rows(2)[1].findViewById<View>(R.id.selectedItemCAB).visibility)
        // While the mode is open, a tap on the second row adds it to the selection.
        rows(2)[1].performClick()
        assertEquals("2 selected", adapter.actionMode!!.title)
        // Tapping the first row's checkbox removes that row again, leaving only Bread.
        rows(2)[0].findViewById<View>(R.id.selectedItemCAB).performClick()
        assertEquals("1 selected", adapter.actionMode!!.title)
        assertEquals(listOf("Bread"), adapter.selectedItems.map { it.name })

        // Closing the bar clears the selection and hides the checkboxes.
        adapter.actionMode!!.finish()
        assertNull(adapter.actionMode)
        assertTrue(adapter.selectedItems.isEmpty())
        assertEquals(View.GONE, rows(2)[1].findViewById<View>(R.id.selectedItemCAB).visibility)
    }

    @Test
    fun deleteAsksFirstAndRemovesOnlyTheSelectedRows() {
        store(milk, bread)
        rows(2)[0].performLongClick()
        adapter().actionMode!!.menu.performIdentifierAction(R.id.delete_cab, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After the negative answer both rows are still there.
        assertEquals(2, rows(2).size)

        rows(2)[0].performLongClick()
        adapter().actionMode!!.menu.performIdentifierAction(R.id.delete_cab, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the positive answer only Bread remains, both on screen and in the view model's
        // list.
        assertEquals("Bread  Units: 3", rows(1)[0].text(R.id.mainItemNameWithUnit))
        assertEquals(listOf("Bread"), activity.itemViewModel.allItems.value!!.map { it.name })
    }

    @Test
    fun shareSendsEachSelectedItemWithTheChosenCurrency() {
        // The currency is stored before any row is drawn, and commit writes it before returning.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("defaultCurrencySymbol", "€").commit()
        store(milk, bread)
        assertEquals("€", rows(2)[1].text(R.id.mainItemTotalCurrencyLabel))
        rows(2)[0].performLongClick()
        rows(2)[1].performClick()
        adapter().actionMode!!.menu.performIdentifierAction(R.id.share_cab, 0)

        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent that carries the
        // text.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val date = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(milk.createdAt!!)
        // Prices and totals are rounded to two places, so 1.239 shows as 1.24 and 3.717 as 3.72.
        // Per-unit prices keep four places, so 0.6195 stays and 1/3 shows as 0.3333. Items are
        // separated by a blank line, and Bread has no description line because its description is
        // empty.
        assertEquals(
            "Milk Litre: 2\nsemi-skimmed\nPrice: €1.24\nQuantity: 3 Total: €3.72\nPrice per unit: €0.6195\nDate: $date\n\n" +
                "Bread  : 3\nPrice: €1\nQuantity: 1 Total: €1\nPrice per unit: €0.3333\nDate: $date",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
        // Sharing also closes the action mode.
        assertNull(adapter().actionMode)
    }

    private fun save(intent: Intent, vararg fields: String): ShoppingItemActivity {
        val editor = Robolectric.buildActivity(ShoppingItemActivity::class.java, intent).setup().get()
        val ids = listOf(R.id.editItemName, R.id.editItemUnit, R.id.editItemAmount, R.id.editItemPrice, R.id.editItemQuantity, R.id.editItemDescription)
        // zip stops at the shorter list, so when fewer texts are given the later fields are left
        // untouched.
        ids.zip(fields).forEach { (id, text) -> editor.findViewById<EditText>(id).setText(text) }
        editor.findViewById<Button>(R.id.buttonSave).performClick()
        return editor
    }

    /**
     * Inserts block, so they run on Dispatchers.IO; the rows appear once the LiveData delivers
     * them.
     */
    private fun store(vararg items: ShoppingItem) = runBlocking(Dispatchers.IO) {
        items.forEach { activity.itemViewModel.repository.insert(it) }
    }

    private fun list(): RecyclerView {
        // Moving the pager to page 1 makes the shopping list fragment create its RecyclerView.
        activity.findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        return waitFor { activity.findViewById(R.id.recyclerview) }
    }

    private fun adapter() = list().adapter as ShoppingItemAdapter

    /** The shopping list's row views, once it shows [count] rows. */
    private fun rows(count: Int): List<View> = waitFor {
        // Returns null, so waitFor retries, until the adapter holds exactly count items and every
        // one of those positions has a bound view.
        val list = list()
        // An explicit measure and layout at 1080 × 1920 pixels makes the RecyclerView bind view
        // holders for the visible positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        (0 until count).map { list.findViewHolderForAdapterPosition(it)?.itemView }
            .takeIf { list.adapter!!.itemCount == count && null !in it }?.map { it!! }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
