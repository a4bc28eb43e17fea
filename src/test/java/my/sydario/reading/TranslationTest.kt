/*
 * Builds TranslationActivity from the intent openActivity produces, and checks that the list holds
 * one page's verses and is scrolled to show the current verse. goTo(8) sets the current verse
 * before launch, and the scroll position depends on it.
 */
package my.sydario.reading

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import my.sydario.R
import my.sydario.screens.page.TranslationActivity
import my.sydario.shot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 11: TranslationActivity.openActivity (as SelectVerseDialog's translation action calls it). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class TranslationTest {

    @Test
    fun translationViewListsThePageScrolledToTheVerse() {
        goTo(8)
        // started returns the intent openActivity would start, made from a plain host activity,
        // with the arguments 2, 12 and false passed through unchanged.
        val intent = started { TranslationActivity.openActivity(it, 2, 12, false) }
        val controller = Robolectric.buildActivity(TranslationActivity::class.java, intent).setup().visible()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(6, list.adapter!!.itemCount) // verses 2:1-5 of page 2 and the bottom row
        shot(screen, "reading-translation")
        val layout = list.layoutManager as LinearLayoutManager
        // A first visible position above 0 shows the list scrolled instead of staying at the top.
        // Position 4 must also fall inside the visible range of the 640dp-tall window.
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        assertTrue(4 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())
        controller.pause().stop().destroy()
    }
}
