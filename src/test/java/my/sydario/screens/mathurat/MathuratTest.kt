/*
 * Checks MathuratActivity and MathuratSugraActivity under Robolectric: pages built from the
 * database and images, the counter on each page, the last-read page kept in UserSettings, image
 * pages that play an mp3, and the main-screen entries that open these screens. atHour moves the
 * default time zone so that the local hour lands on the wanted side of noon, which decides which
 * pages a screen loads, and restoreClock puts the zone back after each test. Screens are started
 * through their own static open() from a plain host activity and built by openFrom from the intent
 * it captured. Small helpers read the toolbar title, the count text and the pager.
 */
package my.sydario.screens.mathurat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.adapters.FunctionsAdapter
import my.sydario.audio.SpeedMediaPlayer
import my.sydario.audio.mediaOf20Seconds
import my.sydario.await
import my.sydario.screens.MainActivity
import my.sydario.settle
import my.sydario.shot
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * Al-Mathurat Kubra and Sugra: pages from the database and images, the count of each page, the
 * page kept between visits, the page's mp3, and the entries of the main screen that open them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi", shadows = [SpeedMediaPlayer::class])
class MathuratTest {

    /**
     * JUnit creates a new instance for each test, so this holds the zone from before the test
     * changed it.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    /** Moves the default time zone so that the local clock reads [hour] o'clock now. */
    private fun atHour(hour: Int) {
        // Offset is the wanted hour minus the current UTC hour: at 10:00 UTC, atHour(15) gives +5,
        // written "GMT+05:00", and atHour(3) gives -7, written "GMT-07:00".
        val offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
    }

    /** Runs [open] from a plain activity and starts the screen it asks for. */
    private fun <T : Activity> openFrom(type: Class<T>, open: (Activity) -> Unit): T {
        // The host exists only to capture the intent that open() starts.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        open(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /**
     * Walks the view tree depth-first and collects the trimmed text of each TextView; other leaf
     * views add nothing.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().trim())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search that can match the root itself; returns null when no view matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), match) } }

    private fun title(screen: Activity) = screen.findViewById<TextView>(R.id.toolbarTitle).text.toString()
    private fun count(screen: Activity) = screen.findViewById<TextView>(R.id.countText).text.toString()
    private fun pager(screen: Activity) = screen.findViewById<ViewPager>(R.id.pageViewPager)
    /** Taps the counter and lets the pager finish its scroll. */
    private fun counter(screen: Activity) = screen.findViewById<View>(R.id.buttonCounter).performClick()
        .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); settle() }

    @Test
    fun kubraShowsTextPagesCountsDownMovesOnKeepsItsPageAndReverts() {
        atHour(15)
        var screen = openFrom(MathuratActivity::class.java) { MathuratActivity.open(it) }
        assertEquals("01/47", title(screen))
        val firstPage = { texts(screen.pagePagerAdapter.getRegisteredFragment(0).view) }
        assertTrue(await { firstPage().contains("1. Al-Fatihah : Makkiyah") })
        assertTrue(firstPage().contains("الرحمن"))
        shot(screen, "mathurat-kubra-1")

        counter(screen)
        assertEquals(1, pager(screen).currentItem)
        assertEquals("02/47", title(screen))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.revert).visibility)

        // On page 10 the counter moves on to page 11, which shows its full count of 7; the next
        // tap lowers the count to 6 and keeps the page.
        pager(screen).currentItem = 9
        counter(screen)
        assertEquals("11/47", title(screen))
        assertEquals("7", count(screen))
        counter(screen)
        assertEquals("11/47", title(screen))
        assertEquals("6", count(screen))

        screen.findViewById<View>(R.id.backButton).performClick()
        assertTrue(screen.isFinishing)
        // Reopening restores both the page (index 10) and the count it had reached.
        screen = openFrom(MathuratActivity::class.java) { MathuratActivity.open(it) }
        assertEquals(10, pager(screen).currentItem)
        assertEquals("11/47", title(screen))
        assertEquals("6", count(screen))

        screen.findViewById<View>(R.id.revert).performClick()
        settle()
        assertEquals(0, pager(screen).currentItem)
        assertEquals("01/47", title(screen))
        // The stored page is 1-based, so index 0 is saved as 1.
        assertEquals(1, UserSettings.lastReadMathuratPage)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.revert).visibility)
    }

    @Test
    fun sugraMovesOnToAnImagePageThatPlaysItsMp3() {
        atHour(15)
        UserSettings.userTranslationLanguage = "ms,"
        // The stored page 11 opens as 11/33, and the counter moves on to page 12, whose count is
        // 3.
        UserSettings.lastReadMathuratSugraPage = 11
        val screen = openFrom(MathuratSugraActivity::class.java) { MathuratSugraActivity.open(it) }
        assertEquals("11/33", title(screen))
        counter(screen)
        assertEquals("12/33", title(screen))
        assertEquals("3", count(screen))

        // Index 11 is page 12, an image page.
        val page = screen.pagePagerAdapter.getRegisteredFragment(11)
        assertTrue(page is MathuratImageFragment)
        // Polls because the chips are filled in after the fragment's view is created.
        assertTrue(await { page.view?.findViewById<ViewGroup>(R.id.chips_box_layout)?.childCount == 16 })
        // The translation comes out in Malay because the translation language was set to "ms,"
        // above.
        assertEquals("Terjemahan halaman 23.", page.requireView().findViewById<TextView>(R.id.text_translation).text.trim().toString())
        shot(screen, "mathurat-sugra-12")
        mediaOf20Seconds()
        page.requireView().findViewById<View>(R.id.play).performClick()
        // In the afternoon the image page plays the evening mp3.
        assertTrue(await { AppApplication.currentMp3Url?.endsWith("mathurats_audio/8_pm-audio.mp3") == true })
        assertTrue(await { AppApplication.mediaPlayer.isPlaying })
    }

    @Test
    fun drawerEntriesAndHomeCardsOpenBothMathurats() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Opens the drawer without animation, so its entries can be clicked straight away.
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        settle()
        main.findViewById<View>(R.id.mathuratSugra).performClick()
        assertEquals(MathuratSugraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.mathuratKubra).performClick()
        assertEquals(MathuratActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        atHour(15)
        // The mp3 entry starts an intent whose data is the evening URL at 15:00 and the morning
        // URL at 03:00.
        main.findViewById<View>(R.id.mathuratMp3).performClick()
        assertEquals(CurrentData.mathuratPmUrl, shadowOf(main).nextStartedActivity.data.toString())
        atHour(3)
        main.findViewById<View>(R.id.mathuratMp3).performClick()
        assertEquals(CurrentData.mathuratAmUrl, shadowOf(main).nextStartedActivity.data.toString())

        val cards = find(main.window.decorView) { it is RecyclerView && it.adapter is FunctionsAdapter } as RecyclerView
        for ((position, screen) in listOf(1 to MathuratSugraActivity::class.java, 3 to MathuratActivity::class.java)) {
            // Scrolling first makes sure the card has a view holder; otherwise
            // findViewHolderForAdapterPosition returns null.
            cards.scrollToPosition(position)
            settle()
            cards.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.background).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun pagesFollowTheTimeOfDay() {
        atHour(3)
        val kubra = openFrom(MathuratActivity::class.java) { MathuratActivity.open(it) }
        // In the morning Kubra has 46 pages and the last one carries page_number 47, so page 46 is
        // left out.
        assertEquals(46, kubra.pagePagerAdapter.count)
        assertEquals("01/46", title(kubra))
        assertEquals(47, kubra.pagePagerAdapter.getItem(45).requireArguments().getInt("page_number"))

        UserSettings.lastReadMathuratSugraPage = 33
        val sugra = openFrom(MathuratSugraActivity::class.java) { MathuratSugraActivity.open(it) }
        // The stored Sugra page 33 is clamped to 32, the last page of the shorter morning set.
        assertEquals(32, UserSettings.lastReadMathuratSugraPage)
        assertEquals("32/32", title(sugra))
        assertEquals(47, sugra.pagePagerAdapter.getItem(31).requireArguments().getInt("page_number"))

        // past noon, the open screens keep their pages and still turn them; new ones get the afternoon's
        atHour(15)
        // After the clock passes noon, screens already open keep their morning page counts, while
        // new screens load the afternoon set with page 46 before 47.
        pager(kubra).currentItem = 1
        pager(kubra).currentItem = 0
        pager(sugra).currentItem = 30
        assertEquals(46, kubra.pagePagerAdapter.count)
        assertEquals(32, sugra.pagePagerAdapter.count)
        val kubraPm = openFrom(MathuratActivity::class.java) { MathuratActivity.open(it) }
        assertEquals(47, kubraPm.pagePagerAdapter.count)
        assertEquals(46, kubraPm.pagePagerAdapter.getItem(45).requireArguments().getInt("page_number"))
        val sugraPm = openFrom(MathuratSugraActivity::class.java) { MathuratSugraActivity.open(it) }
        assertEquals(33, sugraPm.pagePagerAdapter.count)
        assertEquals(46, sugraPm.pagePagerAdapter.getItem(31).requireArguments().getInt("page_number"))
        assertEquals(47, sugraPm.pagePagerAdapter.getItem(32).requireArguments().getInt("page_number"))
    }

    @Test
    fun eachPageHasItsCountAndKind() {
        atHour(15)
        val kubra = openFrom(MathuratActivity::class.java) { MathuratActivity.open(it) }
        val sugra = openFrom(MathuratSugraActivity::class.java) { MathuratSugraActivity.open(it) }
        // Expected counter per 1-based Kubra page; each page is reached by setting the pager to
        // page - 1.
        val kubraCounts = mapOf(11 to "7", 20 to "3", 37 to "3", 38 to "10", 39 to "100", 40 to "10", 41 to "3", 42 to "1")
        for ((page, expected) in kubraCounts) {
            pager(kubra).currentItem = page - 1
            assertEquals("page $page", expected, count(kubra))
        }
        // Sugra page 9 reads page 20, 27 reads 41, 28 reads 42.
        val sugraCounts = mapOf(8 to "1", 9 to "3", 11 to "3", 26 to "3", 27 to "3", 28 to "1")
        for ((page, expected) in sugraCounts) {
            pager(sugra).currentItem = page - 1
            assertEquals("page $page", expected, count(sugra))
        }
        // The fragment class per index tells text pages from image pages.
        assertTrue(kubra.pagePagerAdapter.getItem(21) is MathuratFragment)
        assertTrue(kubra.pagePagerAdapter.getItem(22) is MathuratImageFragment)
        assertTrue(kubra.pagePagerAdapter.getItem(44) is MathuratFragment)
        assertTrue(sugra.pagePagerAdapter.getItem(10) is MathuratFragment)
        assertTrue(sugra.pagePagerAdapter.getItem(11) is MathuratImageFragment)
        assertTrue(sugra.pagePagerAdapter.getItem(30) is MathuratFragment)
    }
}
