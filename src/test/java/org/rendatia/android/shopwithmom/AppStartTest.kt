/*
 * Starts the tabbed activity under Robolectric and checks its two tabs and that each tab's
 * fragment view appears. It also checks that the coroutine service lookup yields exactly one main
 * dispatcher, which runs work on the main looper, and exactly one exception handler.
 */
package org.rendatia.android.shopwithmom

import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.CoroutineServices
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsWithComparisonsAndShoppingListTabs() {
        val activity = Robolectric.buildActivity(TabbedActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(2, tabs.tabCount)
        assertEquals("Item comparisons", tabs.getTabAt(0)!!.text)
        assertEquals("Shopping list", tabs.getTabAt(1)!!.text)

        // ViewPager2 attaches its fragments through posted work, so the looper is idled before
        // their views are looked for.
        idle()
        assertNotNull(activity.findViewById(R.id.addItemButton))
        // Selecting the tab moves the pager to page 1, which then creates the shopping list
        // fragment.
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(1, pager.currentItem)
        assertNotNull(activity.findViewById(R.id.recyclerview))
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun coroutineServicesGiveTheAndroidMainDispatcherAndPreHandler() {
        val factories = CoroutineServices.loadMainDispatchers()
        val dispatcher = (factories.next() as MainDispatcherFactory).createDispatcher(emptyList())
        assertFalse(factories.hasNext())
        var ranOnMain = false
        // The runnable records whether it ran on the main looper; the idle below is what lets the
        // posted work run.
        dispatcher.dispatch(EmptyCoroutineContext, Runnable { ranOnMain = Looper.myLooper() == Looper.getMainLooper() })
        idle()
        assertTrue(ranOnMain)

        val handlers = CoroutineServices.loadExceptionHandlers()
        // The handler is identified by its class name alone.
        assertEquals("kotlinx.coroutines.android.AndroidExceptionPreHandler", (handlers.next() as CoroutineExceptionHandler).javaClass.name)
        assertFalse(handlers.hasNext())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
