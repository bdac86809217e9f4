/*
 * Shows a single add button that starts the item editor for a result, with the hosting activity,
 * not the fragment, as the receiver.
 */
package org.rendatia.android.shopwithmom

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * The item comparisons tab. Its button opens the editor for a new item; the activity receives
 * the reply under its create request code.
 */
class ItemComparisons : Fragment() {

    /**
     * ScreensTest expects this value, 3, on the request, while edits started from the list use 4.
     */
    private val createItemRequestCode = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_item_comparisons, container, false)
        view.findViewById<Button>(R.id.addItemButton).setOnClickListener {
            val activity = requireActivity()
            activity.startActivityForResult(Intent(activity, ShoppingItemActivity::class.java), createItemRequestCode)
        }
        return view
    }
}
