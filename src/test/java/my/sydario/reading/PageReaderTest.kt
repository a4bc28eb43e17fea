/*
 * Runs PagesActivity in Robolectric from page 1, moves the pager to page 2 and checks that the
 * last read page, the toolbar title and the toolbar bookmark follow it. The open helper then finds
 * a verse number badge on that page and taps it to bring up SelectVerseDialog. From that dialog
 * the test shares the verse and opens TranslationActivity, checking the page and verse it is
 * given. Finally it bookmarks the verse, which is saved as a PAGE entry.
 */
package my.sydario.reading

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.models.BookmarkType
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.page.SelectVerseDialog
import my.sydario.screens.page.TranslationActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.widgets.dialog.BookmarkDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 10 (page reader) from PagesActivity.open(), and job 11 (translation view) from its verse dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class PageReaderTest {

    /**
     * Searches the chip box of every row of page 2's list except the last for the badge whose text
     * equals verseNumber; first throws if none matches. The dialog is the newest
     * SelectVerseDialog, returned once its share button shows.
     */
    private fun open(reader: PagesActivity, verseNumber: String): SelectVerseDialog {
        val list = reader.pagePagerAdapter.getRegisteredFragment(602).requireView().findViewById<RecyclerView>(R.id.recycleView)
        val badge = (0 until list.adapter!!.itemCount - 1).flatMap { p ->
            val box = list.row(p).findViewById<android.view.ViewGroup>(R.id.chips_box_layout)
            (0 until box.childCount).mapNotNull { box.getChildAt(it).findViewById<TextView>(R.id.verse_number) }
        }.first { it.text == verseNumber }
        badge.performClick()
        settle()
        val dialog = reader.supportFragmentManager.fragments.filterIsInstance<SelectVerseDialog>().last()
        assertTrue(await { dialog.requireView().findViewById<View>(R.id.shareVerse).visibility == View.VISIBLE })
        return dialog
    }

    @Test
    fun pageReaderPagesSavesLastPageAndActsOnAVerseNumber() {
        goTo(1)
        // With page 1 stored, the pager starts at position 603; page n sits at 604 - n, so 602 is
        // page 2.
        UserSettings.lastReadPage = 1
        val controller = Robolectric.buildActivity(PagesActivity::class.java, started { PagesActivity.open(it) }).setup().visible()
        val reader = controller.get()
        val pager = reader.findViewById<ViewPager>(R.id.pageViewPager)
        assertEquals(603, pager.currentItem)
        pager.currentItem = 602
        // Changing pages writes lastReadPage, which must come to read 2.
        assertTrue(await { UserSettings.lastReadPage == 2 })
        assertEquals("Muka surat 2", reader.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val list = reader.pagePagerAdapter.getRegisteredFragment(602).requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertTrue(await { list.adapter!!.itemCount > 1 })
        settle()
        shot(reader, "reading-page-2")

        // The toolbar bookmark marks the first verse of the page shown.
        reader.findViewById<View>(R.id.bookmarkButton).performClick()
        assertTrue(await { reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().isNotEmpty() })
        reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().last()
            .requireView().findViewById<View>(R.id.bookmarkButton).performClick()
        settle()
        // Verse 8 is the first verse of page 2, as DatabaseRulesTest also asserts, and page 2 is
        // added to bookmarkedPages.
        assertEquals(8, BookmarkUtils.getBookmarks()!!.first().verseId)
        assertTrue(UserSettings.bookmarkedPages.split(",").contains("2"))

        // 2:3 (verse id 10) through its number badge
        val verseDialog = open(reader, "٣")
        shot(verseDialog.dialog!!, "reading-select-verse-dialog")
        verseDialog.requireView().findViewById<View>(R.id.shareVerse).performClick()
        // The started intent wraps the share intent in EXTRA_INTENT, and its text holds the
        // SHARE_WEB_URL link ending in surah-verse, here /2-3.
        val share = shadowOf(reader).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("${Constants.SHARE_WEB_URL}/2-3"))

        // A new dialog is opened from the badge for each action below.
        open(reader, "٣").requireView().findViewById<View>(R.id.openTranslation).performClick()
        val translation = shadowOf(reader).nextStartedActivity
        assertEquals(TranslationActivity::class.java.name, translation.component!!.className)
        assertEquals(2, translation.getIntExtra("page_number", 0))
        // The translation screen is given page 2 and verse id 10, not the verse's number 3 within
        // its surah.
        assertEquals(10, translation.getIntExtra("verse_number", 0))

        open(reader, "٣").requireView().findViewById<View>(R.id.buttonBookmark).performClick()
        settle()
        reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().last()
            .requireView().findViewById<View>(R.id.bookmarkButton).performClick()
        settle()
        val saved = BookmarkUtils.getBookmarks()!!.first()
        assertEquals(10, saved.verseId)
        // Saved from the verse dialog on the page reader, the entry is verse 10 of type PAGE and,
        // being newest, comes first.
        assertEquals(BookmarkType.PAGE, saved.type)

        controller.pause().stop().destroy()
    }
}
