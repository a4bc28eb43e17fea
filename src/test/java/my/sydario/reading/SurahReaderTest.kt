/*
 * Drives SurahsActivity from the intent SurahsActivity.open fires, through its pager of surah
 * pages, a verse row's bookmark, share and notes buttons, and the verse progress kept in
 * CurrentData. Pager pages run in reverse order, so the list helper finds surah n at index 114 -
 * n. The single test relies on its step order: goTo sets the current verse before launch, the
 * bookmark is saved before the dialog is reopened, and the HafizSettings token is set only around
 * the notes click. It ends by detaching and reattaching a page quickly, and passes only if the
 * late work that follows does not throw.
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
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.screens.note.NotesActivity
import my.sydario.screens.surah.SurahFragment
import my.sydario.screens.surah.SurahsActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.widgets.dialog.BookmarkDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 9 (surah reader) and job 28 (share a verse), from SurahsActivity.open(). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class SurahReaderTest {

    /**
     * Surah 1 maps to index 113 and surah 114 to index 0. The pager must already have made that
     * page, or getRegisteredFragment gives null and the cast throws.
     */
    private fun list(reader: SurahsActivity, surah: Int) =
        (reader.surahPagerAdapter.getRegisteredFragment(114 - surah) as SurahFragment)
            .requireView().findViewById<RecyclerView>(R.id.recycleView)

    @Test
    fun surahReaderShowsVersesPagesOnAndActsOnAVerseRow() {
        goTo(1)
        // started captures the intent that open() fires from a throwaway host, so the reader is
        // built from the same intent the app would start.
        val controller = Robolectric.buildActivity(SurahsActivity::class.java, started { SurahsActivity.open(it) }).setup().visible()
        val reader = controller.get()
        val pager = reader.findViewById<ViewPager>(R.id.surahViewPager)
        // 113 is 114 - 1, the page of surah 1, which goTo(1) made current.
        assertEquals(113, pager.currentItem)
        val fatihah = list(reader, 1)
        // The rows may load after setup returns, so the row count is polled rather than read once.
        assertTrue(await { fatihah.adapter!!.itemCount == 8 })
        settle()
        // Verse 2: the first word carries rule 5 on its last letter, drawn in that rule's colour.
        assertTrue(fatihah.row(1).chips()[0].spanColors().contains(0xFF1976D2.toInt()))
        shot(reader, "reading-surah-1")
        // the next surah's page, laid out off screen, marks nothing read
        assertEquals(1, CurrentData.surahNumber)

        // 112 is 114 - 2, Al-Baqarah's page. The swipe, not the earlier off-screen layout, is what
        // moves CurrentData to surah 2.
        pager.currentItem = 112
        val baqarah = list(reader, 2)
        assertTrue(await { CurrentData.surahNumber == 2 && baqarah.adapter!!.itemCount == 8 })
        assertEquals("2. Al-Baqarah", reader.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        reader.findViewById<View>(R.id.youtubeButton).performClick()
        // The YouTube button starts a search that carries the current surah number.
        assertEquals("https://www.youtube.com/results?search_query=surah+2", shadowOf(reader).nextStartedActivity.dataString)

        settle()
        val row = baqarah.row(1) // 2:1, after the bismillah row
        row.findViewById<View>(R.id.bookmark).performClick()
        settle()
        // single() fails if the click opened no BookmarkDialog or more than one.
        val dialog = reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().single()
        shot(dialog.dialog!!, "reading-bookmark-dialog")
        dialog.requireView().findViewById<View>(R.id.bookmarkButton).performClick()
        settle()
        // Verse id 8 is the 2:1 row; the notes intent and the share link below give the same
        // verse.
        assertEquals(8, BookmarkUtils.getBookmarks()!!.first().verseId)
        // Bookmarks are also kept as a comma-separated id string. Splitting before contains stops
        // an id such as 18 or 80 from matching "8".
        assertTrue(UserSettings.bookmarkedAyats.split(",").contains("8"))
        baqarah.row(1).findViewById<View>(R.id.bookmark).performClick()
        settle()
        // last() takes the newest BookmarkDialog, because the fragment list may still hold more
        // than one.
        val again = reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().last()
        // After one saved bookmark, the reopened dialog's chip box holds exactly one child.
        assertEquals(1, again.requireView().findViewById<android.view.ViewGroup>(R.id.chipsBoxLayout).childCount)
        again.closeSheet()
        settle()

        baqarah.row(1).findViewById<View>(R.id.share).performClick()
        // Sharing goes through a chooser, so the started intent wraps the real share intent in
        // EXTRA_INTENT.
        val share = shadowOf(reader).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("${Constants.SHARE_WEB_URL}/2-1"))

        HafizSettings.hafizToken = "reader-token"
        HafizSettings.hafizUserName = "reader"
        baqarah.row(1).findViewById<View>(R.id.view_notes).performClick()
        val notes = shadowOf(reader).nextStartedActivity
        // The token is emptied before the asserts, so a failing assert cannot leave a signed-in
        // token behind for later tests.
        HafizSettings.hafizToken = ""
        assertEquals(NotesActivity::class.java.name, notes.component!!.className)
        assertEquals(8, notes.getIntExtra("verse_id", 0))

        // reading on down the page swiped to marks the verse reached
        assertEquals(8, CurrentData.verseId)
        // A 10-pixel scroll is enough to move the reached verse past 8.
        baqarah.scrollBy(0, 10)
        settle()
        assertTrue(CurrentData.verseId > 8)

        controller.pause().stop().destroy()
        // Destroying the activity must unregister it from the default EventBus, or later posts
        // would still reach it.
        assertFalse(EventBus.getDefault().isRegistered(reader))

        // a page swiped back to and away again before its verse restore runs
        goTo(3)
        val left = Robolectric.buildActivity(SurahsActivity::class.java, started { SurahsActivity.open(it) }).setup().visible()
        val page = left.get().surahPagerAdapter.getRegisteredFragment(113)!!
        // The page is detached, attached, then detached again in immediate commits, so its view is
        // gone before any work posted by the reattach runs.
        for (attached in listOf(false, true, false)) left.get().supportFragmentManager.beginTransaction()
            .apply { if (attached) attach(page) else detach(page) }.commitNow()
        settle()
        // This advances the looper a second so any delayed restore runs against the detached page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        left.pause().stop().destroy()
    }
}
