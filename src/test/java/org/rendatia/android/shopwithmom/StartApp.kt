/*
 * Renders the started app without asserting anything. It prints the tab titles, switches to the
 * shopping list and prints each visible row's texts joined by bars. It then draws the window's
 * decor view into a PNG file.
 */
package org.rendatia.android.shopwithmom

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part: starts the app at TabbedActivity, prints what its screen shows and writes a
 * screenshot to target/screenshot.png. Not a test; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(TabbedActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        for (i in 0 until tabs.tabCount) println("Tab ${i}: ${tabs.getTabAt(i)!!.text}")

        tabs.getTabAt(1)!!.select()
        // A fixed 100 rounds of idling with 10 ms sleeps, about one second, give the list time to
        // load; nothing checks that it did.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        println("Shopping list: ${list.adapter!!.itemCount} rows")
        // childCount counts only rows that have views, which can be fewer than itemCount.
        for (i in 0 until list.childCount) println("  " + texts(list.getChildAt(i)).joinToString(" | "))

        val screen = activity.window.decorView
        // The bitmap takes the decor view's size; the xhdpi qualifier doubles dp, so the 360 × 640
        // dp screen is 720 × 1280 pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Collects non-blank TextView texts depth-first in child order; other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
