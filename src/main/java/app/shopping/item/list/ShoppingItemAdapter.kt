/*
 * Shows shopping items in a RecyclerView and runs single-item and multi-item actions on them. Each
 * row is filled by onBindViewHolder from items. A tap outside selection mode opens
 * ShoppingItemActivity to edit that item, while a long press starts a contextual action bar and
 * turns selection mode on. In selection mode, taps on a row or its checkbox add or remove the item
 * in selectedItems, update the bar's count title and rebind all rows. The bar either deletes the
 * selection through the activity's ItemViewModel after a confirmation dialog or shares it as plain
 * text, and closing the bar always resets the selection state.
 */
package app.shopping.item.list

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Locale
import org.rendatia.android.shopwithmom.R
import org.rendatia.android.shopwithmom.ShoppingItemActivity

class ShoppingItemAdapter internal constructor(context: Context) : RecyclerView.Adapter<ShoppingItemAdapter.ItemViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Assigning this list does not refresh the rows by itself, so a notify call must follow. The
     * holder's position lookups index into this list.
     */
    var items: List<ShoppingItem> = emptyList()
    /**
     * Non-null only while the contextual bar is shown. onDestroyActionMode sets it back to null so
     * the next long press opens a new bar.
     */
    var actionMode: ActionMode? = null
    /**
     * Items currently checked, in the order they were picked. Removal and the contains test in
     * onBindViewHolder match by equals. Cleared after a delete and whenever the bar closes.
     */
    var selectedItems: MutableList<ShoppingItem> = ArrayList()

    /**
     * True from the first long press until the bar closes. Decides whether a tap edits or toggles,
     * and whether checkboxes are shown.
     */
    var selectionMode = false
    /**
     * Assigned in init from the activity's ViewModelProvider, so it is the same instance the
     * activity gets for ItemViewModel.
     */
    var viewModel: ItemViewModel
    /**
     * Passed to startActivityForResult when editing, so the activity's result callback can tell
     * the edit reply apart.
     */
    val editRequestCode = 4

    var totalAmount = 0.0

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Shared by binding and sharing. The share action leaves its maximum fraction digits at 2, and
     * that setting stays in effect for later binds.
     */
    private var numberFormat = NumberFormat.getInstance()

    /**
     * Caches the row's views and installs the tap, long-press and checkbox listeners that drive
     * editing and selection.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameWithUnitView: TextView = itemView.findViewById(R.id.mainItemNameWithUnit)
        val priceView: TextView = itemView.findViewById(R.id.mainItemPrice)
        val createdAtView: TextView = itemView.findViewById(R.id.mainItemCreatedAt)
        val totalView: TextView = itemView.findViewById(R.id.mainItemTotal)
        val quantityView: TextView = itemView.findViewById(R.id.mainQuantity)
        val selectedCheckBox: CheckBox = itemView.findViewById(R.id.selectedItemCAB)
        val priceCurrencyLabel: TextView = itemView.findViewById(R.id.mainItemPriceCurrencyLabel)
        val totalCurrencyLabel: TextView = itemView.findViewById(R.id.mainItemTotalCurrencyLabel)

        init {
            // Outside selection mode a tap opens the editor. Inside it, the tap flips the checkbox
            // by hand and adds or removes the item. For example, with two items already selected,
            // tapping a third sets the title to "3 " plus the selected label.
            itemView.setOnClickListener { v ->
                if (!selectionMode) {
                    val position = adapterPosition
                    val currentContext: AppCompatActivity = v.context as AppCompatActivity
                    val intent = Intent(currentContext, ShoppingItemActivity::class.java)
                    // The item itself travels as an extra under this key, so ShoppingItem must be
                    // storable in an Intent.
                    intent.putExtra("org.rendatia.android.shopwithmom.CREATE_EDIT_ITEM_REPLY", items[position])
                    currentContext.startActivityForResult(intent, editRequestCode)
                } else {
                    if (selectedCheckBox.isChecked) {
                        selectedCheckBox.isChecked = false
                        selectedItems.remove(items[layoutPosition])
                    } else {
                        selectedCheckBox.isChecked = true
                        selectedItems.add(items[layoutPosition])
                    }
                    actionMode?.title = selectedItems.size.toString() + " " + v.context.resources.getString(R.string.item_adapter_share_cab_selected)
                    // Rebinds every row so checkbox states match selectedItems.
                    notifyDataSetChanged()
                }
            }
            // Always returns true, which consumes the press so no tap follows. Once selection mode
            // is on, a long press changes nothing.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    val position = adapterPosition
                    if (!selectionMode) {
                        // The bar is started only if none exists. The callback below defines its
                        // menu, its actions and its cleanup.
                        if (actionMode == null) {
                            actionMode = (v.context as AppCompatActivity)
                                    .delegate
                                    .startSupportActionMode(object : ActionMode.Callback {
                                        // Returning true lets the bar appear with the inflated
                                        // menu.
                                        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                                            mode.menuInflater.inflate(R.menu.main_contextual_action_bar_menu, menu)
                                            return true
                                        }

                                        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                                            when (item.itemId) {
                                                // Nothing is removed until the dialog's positive
                                                // button is pressed.
                                                R.id.delete_cab -> {
                                                    val currentContext: AppCompatActivity = itemView.context as AppCompatActivity

                                                    val builder: AlertDialog.Builder = AlertDialog.Builder(currentContext)
                                                            .setTitle(itemView.context.resources.getString(R.string.item_adapter_confirm_delete_action_title))
                                                            .setMessage(itemView.context.resources.getString(R.string.item_adapter_confirm_delete_action_msg))
                                                            .setPositiveButton(itemView.context.resources.getString(R.string.item_adapter_confirm_delete_action_yes), object : DialogInterface.OnClickListener {
                                                                override fun onClick(di: DialogInterface, i: Int) {

                                                                    // The copy is needed because selectedItems is
                                                                    // cleared right after the launch, before the
                                                                    // background deletion may run. Without it, the
                                                                    // coroutine could see an empty list.
                                                                    val copyItems = selectedItems.toList()
                                                                    // Runs on the IO dispatcher in the view model's
                                                                    // scope, so the deletion is not tied to the dialog
                                                                    // or the bar.
                                                                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                                                                        viewModel.deleteItems(copyItems)
                                                                    }
                                                                    selectedItems.clear()
                                                                    notifyDataSetChanged()
                                                                    // Closing the bar triggers onDestroyActionMode,
                                                                    // which turns selection mode off and drops the bar
                                                                    // reference.
                                                                    mode.finish()
                                                                }

                                                            })
                                                            .setNegativeButton(itemView.context.resources.getString(R.string.item_adapter_confirm_delete_action_no), NoOpClickListener)
                                                    builder.show()
                                                }
                                                R.id.share_cab -> {
                                                    // Prices, quantities and totals in the shared text
                                                    // show at most two decimals.
                                                    numberFormat.maximumFractionDigits = 2;
                                                    // Create a new intent for share option
                                                    val intent = Intent()
                                                    intent.action = Intent.ACTION_SEND
                                                    // Falls back to the bundled symbol when none is
                                                    // stored.
                                                    val defaultCurrencySymbol = preferences.getString("defaultCurrencySymbol", itemView.context.resources.getString(R.string.default_currency_symbol))
                                                    val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())

                                                    var body = ""
                                                    // Each pass builds the whole text so far plus this
                                                    // item and stores it back in body, so item blocks
                                                    // follow the selection order.
                                                    for (item in selectedItems) {
                                                        // Unlike the list row, a blank unit is not replaced
                                                        // here, and name and unit are separated by one space
                                                        // instead of two.
                                                        var itemWithDescription =  body + item.name + ' ' + item.unit.capitalize() + ": " + numberFormat.format(item.amount).toString() + '\n'
                                                        // The description line is added only when the
                                                        // description is non-empty.
                                                        if (item.description.isNotEmpty()) {
                                                            itemWithDescription = itemWithDescription + item.description + '\n'
                                                        }
                                                        itemWithDescription = itemWithDescription  +
                                                                                itemView.context.resources.getString(R.string.item_adapter_share_cab_price) + " " +
                                                                                defaultCurrencySymbol + numberFormat.format(item.price).toString() + '\n' +
                                                                                itemView.context.resources.getString(R.string.item_adapter_share_cab_quantity) + " " +
                                                                                numberFormat.format(item.quantity).toString() + " " +
                                                                                itemView.context.resources.getString(R.string.item_adapter_share_cab_item_total) + " " +
                                                                                defaultCurrencySymbol + numberFormat.format(item.total).toString() + '\n'

                                                        // Price per unit gets up to four decimals before the
                                                        // limit returns to two. For example, 1.23456 is
                                                        // shared as 1.2346 rather than 1.23 in an English
                                                        // locale.
                                                        numberFormat.maximumFractionDigits = 4
                                                        itemWithDescription = itemWithDescription  +
                                                                itemView.context.resources.getString(R.string.item_adapter_share_cab_ppu) + " " +
                                                                defaultCurrencySymbol + numberFormat.format(item.pricePerUnit).toString() + '\n'
                                                        numberFormat.maximumFractionDigits = 2

                                                        // createdAt must be non-null, since the !! throws
                                                        // otherwise.
                                                        itemWithDescription = itemWithDescription  +
                                                                itemView.context.resources.getString(R.string.item_adapter_share_cab_date) + " " + dateFormat.format(item.createdAt!!) + '\n'
                                                        // Each block ends with its own newline plus this
                                                        // one. With no items selected, body stays empty and
                                                        // the later dropLast returns an empty text.
                                                        body = itemWithDescription + '\n'
                                                    }

                                                    // Remove extra newline char for proper rendering
                                                    val finalBody = body.dropLast(2)

                                                    // Pass the copy of all selected items content(body) with the intent
                                                    intent.putExtra(Intent.EXTRA_TEXT, finalBody)
                                                    intent.type = "text/plain"
                                                    // Wraps the send intent in the system chooser, with
                                                    // no title, so the user picks the receiving app.
                                                    val shareIntent = Intent.createChooser(intent, null)
                                                    val currentContext: AppCompatActivity = itemView.context as AppCompatActivity
                                                    currentContext.startActivity(shareIntent)
                                                    // Closing the bar after handing off the text clears
                                                    // the selection through onDestroyActionMode.
                                                    mode.finish()
                                                }
                                                else -> return false
                                            }

                                            // Both handled actions report the click as consumed;
                                            // any other id returns false above.
                                            return true
                                        }

                                        // Returning false tells the framework the menu was not
                                        // changed.
                                        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                                            return false
                                        }

                                        // Runs on every close, whether from mode.finish() after
                                        // delete or share or from the user dismissing the bar, and
                                        // returns the adapter to normal mode.
                                        override fun onDestroyActionMode(mode : ActionMode) {
                                            selectionMode = false
                                            selectedItems.clear()
                                            notifyDataSetChanged()
                                            actionMode = null
                                        }
                                    })
                        }
                        // The pressed row becomes the first selected item, so a fresh bar's title
                        // reads "1 " plus the selected label.
                        selectedCheckBox.isChecked = true
                        selectedItems.add(items[position])
                        actionMode?.title = selectedItems.size.toString() + " " +  v.context.resources.getString(R.string.item_adapter_share_cab_selected)
                        notifyDataSetChanged()
                    }
                    // Stays on until onDestroyActionMode clears it.
                    selectionMode = true
                    return true
                }
            })
            // The CheckBox has already toggled itself when this runs, so its new state decides
            // between add and remove. Outside selection mode the listener changes nothing.
            selectedCheckBox.setOnClickListener { v ->
                val position = adapterPosition
                if (selectionMode) {
                    if (selectedCheckBox.isChecked) {
                        selectedItems.add(items[position])
                    } else {
                        selectedItems.remove(items[position])
                    }
                    actionMode?.title = selectedItems.size.toString() + " " + v.context.resources.getString(R.string.item_adapter_share_cab_selected)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Used for the negative button. Pressing it only dismisses the dialog and keeps both the
     * selection and the bar.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }

    }

    /**
     * All rows share one layout, so viewType is ignored. attachToRoot is false because the
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ItemViewHolder {
        val itemView = inflater.inflate(R.layout.recyclerview_item, parent,
                false)
        return ItemViewHolder(itemView)
    }

    /**
     * Fills a row from items[position], then shows or hides its checkbox from selectionMode and
     * membership in selectedItems.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val current = items[position]

        // A blank unit shows a fallback resource string. A non-blank unit is capitalized, so "kg"
        // becomes "Kg".
        val unit = if (current.unit.isNullOrBlank()) holder.itemView.context.resources.getString(R.string.item_adapter_share_cab_unit2) else
            current.unit.capitalize()

        holder.nameWithUnitView.text = current.name + "  " + unit + ": " + numberFormat.format(current.amount).toString()
        holder.priceView.text = numberFormat.format(current.price).toString()
        holder.quantityView.text = numberFormat.format(current.quantity).toString()
        holder.totalView.text = numberFormat.format(current.total).toString()
        // Both currency labels read the stored symbol on every bind, so a changed preference
        // appears on the next rebind.
        holder.priceCurrencyLabel.text = preferences.getString("defaultCurrencySymbol", holder.itemView.context.resources.getString(R.string.default_currency_symbol))
        holder.totalCurrencyLabel.text = preferences.getString("defaultCurrencySymbol", holder.itemView.context.resources.getString(R.string.default_currency_symbol))
        // createdAt must be non-null here too. The date uses the default locale's short style.
        val formattedDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(current.createdAt!!)
        holder.createdAtView.text = formattedDate

        // The checkbox state is set in both branches because holders are reused and would
        // otherwise keep an earlier row's check.
        if (selectionMode) {
            holder.selectedCheckBox.visibility = View.VISIBLE
            if (selectedItems.contains(current)) {
                holder.selectedCheckBox.isChecked = true
            } else {
                holder.selectedCheckBox.isChecked = false
            }
        } else {
            holder.selectedCheckBox.isChecked = false
            holder.selectedCheckBox.visibility = View.GONE
        }

    }


    override fun getItemCount() = items.size

    init {
        // The context must be an AppCompatActivity for this cast. The model is scoped to that
        // activity, so it outlives this adapter for as long as the activity lives.
        viewModel = ViewModelProvider(context as AppCompatActivity).get(ItemViewModel::class.java)
    }
}
