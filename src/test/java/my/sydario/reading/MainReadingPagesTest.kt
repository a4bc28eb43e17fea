/*
 * Exercises two MainActivity pages in Robolectric with native graphics. On the select-verse page,
 * typing a page, juz or surah verse number moves the shown surah and CurrentData.verseId, and its
 * go button opens either reader. On the search page, a search lists matches with the term
 * highlighted, and a row opens the surah reader. A third test detaches the select page, posts
 * EventBus events while it has no view, then attaches it again. Each test gets its activity from
 * main(), which switches to the wanted page before returning.
 */
package my.sydario.reading

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.events.AppEvents
import my.sydario.freshEventBus
import my.sydario.screens.MainActivity
import my.sydario.screens.main.searchverse.SearchVerseFragment
import my.sydario.screens.main.selectverse.SelectVerseFragment
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.surah.SurahsActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.viewmodels.SearchHeaderViewModel_
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 13 (select verse page) and job 14 (search verses page) of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class MainReadingPagesTest {

    /**
     * Builds MainActivity from an intent for itself, makes it visible, then clicks the view with
     * the given id; settle lets the switch finish before the page's fragment is looked up.
     */
    private fun main(page: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, started { it.startActivity(android.content.Intent(it, MainActivity::class.java)) })
            .setup().visible().get()
        main.findViewById<View>(page).performClick()
        settle()
        return main
    }

    @Test
    fun selectVerseJumpsBySurahVersePageAndJuzAndOpensTheReaders() {
        goTo(1)
        val main = main(R.id.navigation_surah)
        // Looked up in fragmentManager, not supportFragmentManager, as the manager that holds this
        // page.
        val page = main.fragmentManager.fragments.filterIsInstance<SelectVerseFragment>().single().view!!
        val surah = page.findViewById<TextView>(R.id.surahName)
        assertTrue(await { surah.text.toString() == "1.Al-Fatihah" })

        // Each entry must move both the surah label and CurrentData.verseId, matching
        // DatabaseRulesTest: page 3 begins at verse id 13 in surah 2, juz 1 at 1, page 2 at 8, and
        // 2:3 is id 10.
        type(page.findViewById(R.id.pageNo), "3")
        assertTrue(await { surah.text.toString() == "2.Al-Baqarah" && CurrentData.verseId == 13 })
        type(page.findViewById(R.id.juzukNo), "1")
        assertTrue(await { surah.text.toString() == "1.Al-Fatihah" && CurrentData.verseId == 1 })
        type(page.findViewById(R.id.pageNo), "2")
        assertTrue(await { CurrentData.verseId == 8 })
        type(page.findViewById(R.id.surahVerseNo), "3")
        // The surah verse field keeps the 3 typed rather than being rewritten by the jump.
        assertTrue(await { CurrentData.verseId == 10 && page.findViewById<TextView>(R.id.surahVerseNo).text.toString() == "3" })
        shot(main, "reading-select-verse")

        page.findViewById<View>(R.id.goButton).performClick()
        // The go button asks which reader to open; the positive button starts PagesActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(PagesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        page.findViewById<View>(R.id.goButton).performClick()
        // The negative button starts SurahsActivity, whose intent is then replayed into a real
        // controller to see where it lands.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
        val controller = Robolectric.buildActivity(SurahsActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible()
        val reader = controller.get()
        // Surah 2 sits at pager position 112, that is 114 - 2.
        assertEquals(112, reader.findViewById<androidx.viewpager.widget.ViewPager>(R.id.surahViewPager).currentItem)
        val list = reader.surahPagerAdapter.getRegisteredFragment(112)!!.requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertTrue(await { list.adapter!!.itemCount == 8 })
        // Extra main-looper time lets the list scroll to the chosen verse before its visible
        // positions are read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        settle()
        // 2:3 sits at row 3, after the bismillah row
        val layout = list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
        // Passes only if the list has moved off its first row and still shows row 3, so the jump
        // to verse id 10 reached the list.
        assertTrue(layout.findFirstVisibleItemPosition() > 0 && 3 <= layout.findLastVisibleItemPosition())
        controller.pause().stop().destroy()
    }

    @Test
    fun selectVersePageWithoutItsViewLetsItsEventsPassAndDrawsAgainWhenBack() {
        freshEventBus()
        goTo(8)
        val main = main(R.id.navigation_surah)
        val select = main.fragmentManager.fragments.filterIsInstance<SelectVerseFragment>().single()
        // commitNow detaches at once, destroying the fragment's view while it stays registered, so
        // the two posts below reach a fragment with no view.
        main.fragmentManager.beginTransaction().detach(select).commitNow()
        EventBus.getDefault().post(AppEvents.LoggedOut())
        EventBus.getDefault().post(AppEvents.UpdateAppTheme())
        settle()
        // Attaching again rebuilds the view, which must show surah 2, since goTo(8) set verse id
        // 8, the first verse of surah 2.
        main.fragmentManager.beginTransaction().attach(select).commitNow()
        assertTrue(await { select.view!!.findViewById<TextView>(R.id.surahName).text.toString() == "2.Al-Baqarah" })
        // no handler failed (EventBus catches and logs what one throws)
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.msg.startsWith("Could not dispatch") })
    }

    @Test
    fun searchVerseListsHighlightedMatchesAndOpensTheReader() {
        // The page for navigation_page holds SearchVerseFragment.
        val main = main(R.id.navigation_page)
        UserSettings.userAppLanguage = "ms" // MainActivity takes the system language until one is chosen
        val page = main.fragmentManager.fragments.filterIsInstance<SearchVerseFragment>().single().view!!
        val input = page.findViewById<EditText>(R.id.searchInput)
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        assertTrue(await { list.findViewById<View>(R.id.image_view) != null }) // the empty state

        input.setText("Petunjuk")
        // IME_ACTION_SEARCH fires the search the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(await { list.findViewById<TextView>(R.id.description) != null })
        assertEquals("2 ayat dijumpai", list.findViewById<TextView>(R.id.text_message).text.toString())
        // However often the list is built again, no two rows share an id; a header with other texts is another.
        val fragment = main.fragmentManager.fragments.filterIsInstance<SearchVerseFragment>().single()
        repeat(3) {
            // Each pass rebuilds the models through the controller and settles before reading its
            // adapter's model ids.
            fragment.controller.update()
            settle(2)
            val ids = fragment.controller.adapter.copyOfModels.map { it.id() }
            assertEquals(ids.size, ids.toSet().size)
        }
        assertNotEquals(SearchHeaderViewModel_("2 ayat dijumpai", "Petunjuk").id(1), SearchHeaderViewModel_("Tiada ayat dijumpai", "zzzz").id(1))
        val first = list.findViewById<TextView>(R.id.description) // 2:2
        // start is the match's offset in lowercase, though the term was typed with a capital.
        val start = first.text.indexOf("petunjuk")
        assertTrue(first.spanColors().contains(Color.RED))
        // The only colour span over the match's 8 characters must be RED.
        assertEquals(Color.RED, (first.text as android.text.Spanned).getSpans(start, start + 8, android.text.style.ForegroundColorSpan::class.java).single().foregroundColor)
        shot(main, "reading-search")
        (first.parent as View).performClick()
        // Clicking the description's parent opens the surah reader on 2:2, verse id 9.
        assertEquals(SurahsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(9, CurrentData.verseId)

        input.setText("zzzz")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search with no match leaves no description rows, and the header changes to its
        // no-result text.
        assertTrue(await { list.findViewById<TextView>(R.id.description) == null })
        assertEquals("Tiada ayat dijumpai", list.findViewById<TextView>(R.id.text_message).text.toString())
    }
}
