/*
 * Drives bookmark saving in Robolectric along two paths. The first test opens the surah reader,
 * taps a verse row's bookmark button and adds a keyword through the BookmarkDialog's alert. It
 * then checks the persisted settings strings and the sheet shown again, including after the
 * activity is recreated. The other tests call BookmarkUtils directly to check the slot limit,
 * duplicate refusal and how a saved keyword moves its verse in the comma-joined lists, and to see
 * a signed-in save reach the server. Each test starts by clearing the bookmarks, which live in
 * singletons shared by all tests.
 */
package my.sydario.reading

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.models.BookmarkType
import my.sydario.networking.api.HafizAPI
import my.sydario.screens.surah.SurahFragment
import my.sydario.screens.surah.SurahsActivity
import my.sydario.settle
import my.sydario.widgets.dialog.BookmarkDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Job 15: bookmarks, through BookmarkDialog from a verse row, and the BookmarkUtils rules under it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class BookmarkTest {

    /**
     * Empties both the stored bookmarks and the selected bookmark id; every test calls it first,
     * and the two non-UI tests call it again at the end.
     */
    private fun clearBookmarks() {
        BookmarkUtils.clearBookmarks()
        CurrentData.selectedBookmarkId = ""
    }

    @Test
    fun bookmarkDialogAddsAKeywordMarkerAndShowsItAgain() {
        // Cleared here, unlike the signed-in test below, which sets a token before expecting a
        // server copy.
        HafizSettings.hafizToken = ""
        clearBookmarks()
        goTo(2)
        val controller = Robolectric.buildActivity(SurahsActivity::class.java, started { SurahsActivity.open(it) }).setup().visible()
        val reader = controller.get()
        // Pager position 113 holds surah 1, following the 114 - surah number mapping used in
        // ReaderDialogsTest (114 - 1 = 113).
        val list = (reader.surahPagerAdapter.getRegisteredFragment(113) as SurahFragment).requireView().findViewById<RecyclerView>(R.id.recycleView)
        // Rows are clicked only once the adapter reports all 8, one more than the seven verses
        // DatabaseRulesTest counts for surah 1.
        assertTrue(await { list.adapter!!.itemCount == 8 })
        settle()
        list.row(2).findViewById<View>(R.id.bookmark).performClick() // 1:3
        settle()
        val sheet = reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().single().requireView()
        val keywords = sheet.findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(2, keywords.adapter!!.itemCount) // the daily keyword and the add button
        // This click opens an AlertDialog with an EditText for the new keyword's title, fetched
        // through getLatestAlertDialog below.
        keywords.findViewById<View>(R.id.background).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // The typed title is kept as the title, and its lowercased, underscored form becomes the
        // id (Juz Amma to juz_amma), as the asserts below require.
        input(ask.window!!.decorView)!!.setText("Juz Amma")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // bookmarkedIds is a comma-prefixed join: each added id is appended after a comma, so one
        // keyword gives ",juz_amma".
        assertEquals(",juz_amma", UserSettings.bookmarkedIds)
        val saved = BookmarkUtils.getBookmarks()!!.single()
        assertEquals("juz_amma", saved.id)
        assertEquals("Juz Amma", saved.title)
        // Verse id 3 is the row clicked, 1:3.
        assertEquals(3, saved.verseId)

        list.row(2).findViewById<View>(R.id.bookmark).performClick()
        settle()
        val again = reader.supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().last().requireView()
        // Bookmarking the same verse again shows its saved keyword as one chip, and the keyword
        // list grows by one row for juz_amma.
        assertEquals(1, again.findViewById<ViewGroup>(R.id.chipsBoxLayout).childCount)
        assertEquals(3, again.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)

        // Turned with the sheet open, the sheet lists the same and its choice still reaches the reader.
        controller.recreate()
        settle()
        // controller.get() now returns the recreated activity, so the sheet is looked up in its
        // fragment manager rather than the old reader's.
        val turned = controller.get().supportFragmentManager.fragments.filterIsInstance<BookmarkDialog>().last().requireView()
        val turnedKeywords = turned.findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(3, turnedKeywords.adapter!!.itemCount)
        turnedKeywords.row(0).findViewById<View>(R.id.button_title).performClick() // the daily keyword
        // Choosing the daily keyword and pressing the sheet's bookmark button saves a second entry
        // beside juz_amma; the set compare ignores their order.
        turned.findViewById<View>(R.id.bookmarkButton).performClick()
        settle()
        assertEquals(setOf("", "juz_amma"), BookmarkUtils.getBookmarks()!!.map { it.id }.toSet())
        // Torn down by hand, as this class has no @After method.
        controller.pause().stop().destroy()
    }

    /**
     * Depth-first search for the first EditText: returns the view itself if it is one, else
     * recurses into a ViewGroup's children in order and returns the first hit, or null when none
     * is found.
     */
    private fun input(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { input(group.getChildAt(it)) } }

    @Test
    fun keywordsAreLimitedToSevenSlotsAndASavedKeywordReplacesItsVerse() {
        HafizSettings.hafizToken = ""
        clearBookmarks()
        // Storage left empty reads as null, not as an empty list.
        assertNull(BookmarkUtils.getBookmarks())
        assertEquals(6, BookmarkUtils.leftCount) // the daily slot is taken from the start
        // The six ids fill every slot left, each add returning true.
        for (id in listOf("a", "b", "c", "d", "e", "f")) assertTrue(BookmarkUtils.addBookmarkId(id))
        assertFalse(BookmarkUtils.addBookmarkId("a")) // a keyword that exists is refused with a warning
        assertEquals("Tanda baca dengan nama ini telah wujud", ShadowToast.getTextOfLatestToast())
        // The refused duplicate takes no slot, so six adds bring the count to exactly 0.
        assertEquals(0, BookmarkUtils.leftCount)

        // A plain Activity serves as the host argument that saveBookmark takes.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val db = AppApplication.globalDatabase
        BookmarkUtils.saveBookmark(db.getVerse(2), BookmarkType.VERSE, "a", host)
        // Saving keyword a again moves it: verse 2 is dropped and verse 9 is saved under it, this
        // time as a PAGE bookmark.
        BookmarkUtils.saveBookmark(db.getVerse(9), BookmarkType.PAGE, "a", host)
        BookmarkUtils.saveBookmark(db.getVerse(3), BookmarkType.VERSE, "", host)
        // The entry saved later comes first: verse 3 under the daily keyword, then verse 9.
        assertEquals(listOf(3, 9), BookmarkUtils.getBookmarks()!!.map { it.verseId })
        assertEquals(",9,3", UserSettings.bookmarkedAyats)
        // Both lists get an entry whatever the type: verse 9 on page 2 and verse 3 on page 1 give
        // ",2,1", and the page of verse 2 left with it.
        assertEquals(",2,1", UserSettings.bookmarkedPages)

        // Verse 1 after verse 12: it is replaced and removed as a whole entry, not as the start of 12.
        BookmarkUtils.saveBookmark(db.getVerse(12), BookmarkType.VERSE, "b", host)
        BookmarkUtils.saveBookmark(db.getVerse(1), BookmarkType.VERSE, "c", host)
        BookmarkUtils.saveBookmark(db.getVerse(7), BookmarkType.VERSE, "c", host)
        // Traced: b and c append ",12" and ",1"; moving c to verse 7 drops ",1" and appends ",7",
        // leaving ",12" whole.
        assertEquals(",9,3,12,7", UserSettings.bookmarkedAyats)
        Thread.sleep(2) // a bookmarkAt of its own, by which it is removed
        // Keyword d on verse 1 appends ",1" again.
        BookmarkUtils.saveBookmark(db.getVerse(1), BookmarkType.VERSE, "d", host)
        BookmarkUtils.removeBookmark(BookmarkUtils.getBookmarks()!!.first())
        // Removing that newest entry takes the list back to exactly ",9,3,12,7".
        assertEquals(",9,3,12,7", UserSettings.bookmarkedAyats)
        clearBookmarks()
    }

    @Test
    fun signedInBookmarksArePutToTheServer() {
        clearBookmarks()
        // nanoTime gives each run a user name not registered before.
        val name = "reader" + System.nanoTime()
        val signedUp = HafizAPI.register(name, "$name@example.com", "password123").execute().body()!!
        // With a real token, saveBookmark takes the signed-in path.
        HafizSettings.hafizToken = signedUp.token
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        BookmarkUtils.saveBookmark(AppApplication.globalDatabase.getVerse(12), BookmarkType.VERSE, "", host)
        // The upload is checked through HafizAPI.show: the user's bookmarksString must come to
        // contain the verse_id 12 field, and a null body counts as not yet.
        assertTrue(await { HafizAPI.show(name).execute().body()?.bookmarksString?.contains("\"verse_id\":12") == true })
        // Signed out and emptied again so later tests start from the same state.
        HafizSettings.hafizToken = ""
        clearBookmarks()
    }
}
