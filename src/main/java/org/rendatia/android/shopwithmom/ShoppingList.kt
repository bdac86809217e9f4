/*
 * Binds a RecyclerView to the activity-scoped ItemViewModel: each new list from allItems replaces
 * the adapter's items and redraws every row.
 */
package org.rendatia.android.shopwithmom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shopping.item.list.ItemViewModel
import app.shopping.item.list.ShoppingItemAdapter

/**
 * The shopping list tab: every stored item, one row each.
 */
class ShoppingList : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shopping_list, container, false)
        val adapter = ShoppingItemAdapter(requireActivity())
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Scoping to the activity shares one view model between the activity and its tabs;
        // viewLifecycleOwner removes the observer when this view is destroyed.
        ViewModelProvider(requireActivity()).get(ItemViewModel::class.java).allItems.observe(viewLifecycleOwner) { items ->
            adapter.items = items
            // Every row is redrawn because the adapter is given no per-row changes.
            adapter.notifyDataSetChanged()
        }
        return view
    }
}
