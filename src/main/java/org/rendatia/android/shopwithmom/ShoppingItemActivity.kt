/*
 * Fills the editor fields from an incoming ShoppingItem when there is one. On save it checks the
 * name, parses the numbers, derives the total and the per-unit price, and replies with a new
 * ShoppingItem. The reply key tells the caller whether the item was edited or created.
 */
package org.rendatia.android.shopwithmom

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.shopping.item.list.ShoppingItem
import java.util.Date

/**
 * The item editor. Started with an item under the edit key it edits that item, else it creates
 * one. Save returns the item with RESULT_OK; back returns nothing.
 */
class ShoppingItemActivity : AppCompatActivity() {

    private val editItemKey = "org.rendatia.android.shopwithmom.CREATE_EDIT_ITEM_REPLY"
    private val createItemKey = "org.rendatia.android.shopwithmom.CREATE_ITEM_FROM_COMPARE_REPLY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_item)
        val nameView = findViewById<EditText>(R.id.editItemName)
        val unitView = findViewById<EditText>(R.id.editItemUnit)
        val amountView = findViewById<EditText>(R.id.editItemAmount)
        val priceView = findViewById<EditText>(R.id.editItemPrice)
        val quantityView = findViewById<EditText>(R.id.editItemQuantity)
        val descriptionView = findViewById<EditText>(R.id.editItemDescription)

        // An absent extra gives null, which puts both onCreate and the save handler in create
        // mode.
        val editedItem = intent.getParcelableExtra<ShoppingItem>(editItemKey)
        if (editedItem != null) {
            nameView.setText(editedItem.name)
            unitView.setText(editedItem.unit)
            // Double.toString shows 2.0 as "2.0", which parses back to the same value on save.
            amountView.setText(editedItem.amount.toString())
            priceView.setText(editedItem.price.toString())
            quantityView.setText(editedItem.quantity.toString())
            descriptionView.setText(editedItem.description)
        }

        findViewById<Button>(R.id.buttonSave).setOnClickListener {
            // Whitespace-only names are refused too; the screen stays open with the error shown.
            if (nameView.text.isBlank()) {
                nameView.error = getString(R.string.item_editor_name_required)
                return@setOnClickListener
            }
            // An empty number field counts as 0.
            val amount = amountView.text.toString().toDoubleOrNull() ?: 0.0
            val price = priceView.text.toString().toDoubleOrNull() ?: 0.0
            val quantity = quantityView.text.toString().toDoubleOrNull() ?: 0.0
            // A new item keeps id 0 for the DAO's insert. The total is price × quantity, so 1.5 ×
            // 3 = 4.5. The per-unit price is price / amount, so 1.5 / 2 = 0.75, and an amount of 0
            // gives 0 instead of Infinity or NaN. Edits keep the original creation date, and new
            // items take the current time.
            val item = ShoppingItem(
                editedItem?.id ?: 0,
                nameView.text.toString().trim(),
                unitView.text.toString().trim(),
                amount,
                price,
                quantity,
                price * quantity,
                if (amount == 0.0) 0.0 else price / amount,
                descriptionView.text.toString(),
                editedItem?.createdAt ?: Date()
            )
            // ScreensTest reads each of the two reply keys by its full string.
            setResult(RESULT_OK, Intent().putExtra(if (editedItem != null) editItemKey else createItemKey, item))
            finish()
        }
    }
}
