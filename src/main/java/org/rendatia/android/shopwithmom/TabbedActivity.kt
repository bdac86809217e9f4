package org.rendatia.android.shopwithmom

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.shopping.item.list.ItemViewModel
import app.shopping.item.list.ShoppingItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This is the main activity. It allows the user to scroll between tabs.
 */
class TabbedActivity : AppCompatActivity() {


    /**
     * The scrollable pager
     */
    private var viewPager: ViewPager2? = null

    /**
     * The tab layout
     */
    private var tabLayout: TabLayout? = null

    /**
     * The shared ItemViewModel instance
     */
    lateinit var itemViewModel: ItemViewModel

    /**
     * The request code associated with a request to create a new item
     */
    private val createItemRequestCode = 3

    /**
     * The request code associated with a request to edit an existing item
     */
    private val editItemRequestCode = 4

    /**
     * Called when an activity started for a result is completed or failed to complete.
     * A returned item is either inserted or updated.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK replies that carry data are applied. A cancelled or unknown request
        // changes nothing, and each request code reads its own extra key.
        if (requestCode == createItemRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                val item = data.getParcelableExtra<ShoppingItem>(
                    "org.rendatia.android.shopwithmom.CREATE_ITEM_FROM_COMPARE_REPLY"
                )!!

                // The write runs in the ViewModel's scope, so it survives the activity being
                // recreated and is cancelled only when the ViewModel is cleared.
                itemViewModel.viewModelScope.launch(Dispatchers.IO) {
                    itemViewModel.repository.insert(item)
                }
            }
        } else if (requestCode == editItemRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                val item = data.getParcelableExtra<ShoppingItem>(
                    "org.rendatia.android.shopwithmom.CREATE_EDIT_ITEM_REPLY"
                )!!

                itemViewModel.viewModelScope.launch(Dispatchers.IO) {
                    itemViewModel.repository.update(item)
                }
            }
        }

    }

    /**
     * Create the activity including viewing the main layout, setting up the tabs and the pager
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabbed_main)
        tabLayout = findViewById<TabLayout>(R.id.tabs)
        viewPager = findViewById<ViewPager2>(R.id.viewpager)

        // Set up pager
        viewPager!!.adapter = TabPagerAdapter(
            supportFragmentManager,
            lifecycle
        )

        // Set up tab layout
        TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position ->
            when (position) {
                // These titles must follow the same position order as createFragment: 0 for
                // comparisons, 1 for the shopping list.
                0 -> tab.text = resources.getString(R.string.tabbed_activity_item_comparisons)
                1 -> tab.text = resources.getString(R.string.tabbed_activity_shopping_list)
            }
        }.attach()

        // onActivityResult relies on this lateinit field, and results are delivered only after
        // onCreate has run.
        itemViewModel = ViewModelProvider(this).get(ItemViewModel::class.java)
    }

    /**
     * The internal adapter for deciding what content to show for each tab
     */
    inner class TabPagerAdapter(fm: FragmentManager?, lifecycle: Lifecycle) :
        FragmentStateAdapter(fm!!, lifecycle) {
        /**
         * This must equal the number of positions handled by the mediator and by createFragment.
         * Adding a page means adding a case to both.
         */
        private val pageCount = 2

        override fun getItemCount(): Int {
            return pageCount
        }

        /**
         * FragmentStateAdapter expects a new fragment instance on every call, never a cached one.
         */
        override fun createFragment(position: Int): Fragment {
            // We only need two tabs currently
            return when (position) {
                0 -> ItemComparisons()
                1 -> ShoppingList()
                else -> ShoppingList()
            }
        }

    }

}
