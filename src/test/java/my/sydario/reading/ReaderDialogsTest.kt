/*
 * Opens the surah reader, or the page reader in the first test, at a chosen verse and drives its
 * dialogs. These are the settings sheet (font size, tajwid and waqaf display, qari), the search
 * dialog with its range checks and surah picker, and the tajwid and waqaf dialogs reached by
 * tapping word chips. reader() keeps its controller in a field so close, run after each test, can
 * destroy the activity a test built. The page-reader test builds its own controller and destroys
 * it itself. Some tests set CurrentData fields back before they end.
 */
package my.sydario.reading

import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.await
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.surah.SurahFragment
import my.sydario.screens.surah.SurahsActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.widgets.dialog.QariDialog
import my.sydario.widgets.dialog.QuranSearchDialog
import my.sydario.widgets.dialog.QuranSettingsDialog
import my.sydario.widgets.dialog.SurahDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Job 12: the reader dialogs, opened from the surah reader's own buttons and word chips. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class ReaderDialogsTest {
    /**
     * Set only by reader(); lateinit so close can tell whether a test built one.
     */
    private lateinit var controller: ActivityController<SurahsActivity>

    private fun reader(verseId: Int): SurahsActivity {
        goTo(verseId)
        controller = Robolectric.buildActivity(SurahsActivity::class.java, started { SurahsActivity.open(it) }).setup().visible()
        return controller.get()
    }

    /**
     * Pager position 114 - surah number holds that surah (surah 1 at 113, surah 2 at 112); the
     * list is returned after waiting for more than two rows and settling.
     */
    private fun list(reader: SurahsActivity) = (reader.surahPagerAdapter.getRegisteredFragment(114 - CurrentData.surahNumber) as SurahFragment)
        .requireView().findViewById<RecyclerView>(R.id.recycleView).also { list -> await { list.adapter!!.itemCount > 2 }; settle() }

    @After
    fun close() = if (::controller.isInitialized) controller.pause().stop().destroy().let { } else Unit

    @Test
    fun pageReaderFontGoesBackDownWithTheSettingsDialog() {
        // Starting from a 0 offset, one press of add gives 23sp and one of minus 22sp, so each
        // step is 1sp.
        CurrentData.fontSize = 0f
        goTo(1)
        val pages = Robolectric.buildActivity(PagesActivity::class.java, started { PagesActivity.open(it) }).setup().visible()
        val reader = pages.get()
        // Page 1 is at pager position 603.
        val list = reader.pagePagerAdapter.getRegisteredFragment(603).requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertTrue(await { list.adapter!!.itemCount > 1 })
        settle()
        reader.findViewById<View>(R.id.tuneShowButton).performClick()
        settle()
        val sheet = reader.supportFragmentManager.fragments.filterIsInstance<QuranSettingsDialog>().single().requireView()
        val metrics = reader.resources.displayMetrics
        sheet.findViewById<View>(R.id.addBtn).performClick()
        settle()
        // Compared in pixels through applyDimension, with half a pixel of slack for rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23f, metrics), list.row(1).chips()[0].textSize, 0.5f)
        sheet.findViewById<View>(R.id.minusBtn).performClick()
        settle()
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22f, metrics), list.row(1).chips()[0].textSize, 0.5f)
        pages.pause().stop().destroy()
    }

    @Test
    fun settingsDialogChangesFontTajwidWaqafAndQariInTheOpenReader() {
        CurrentData.fontSize = 0f
        CurrentData.displayTajwid = true
        CurrentData.displayWIRule = false
        val reader = reader(1)
        val list = list(reader)
        // With tajwid on, the first chip of row 1 ends in the rule colour 0xFF1976D2.
        assertEquals(0xFF1976D2.toInt(), list.row(1).chips()[0].spanColors().last())
        reader.findViewById<View>(R.id.tuneShowButton).performClick()
        settle()
        val settings = reader.supportFragmentManager.fragments.filterIsInstance<QuranSettingsDialog>().single()
        val sheet = settings.requireView()

        sheet.findViewById<View>(R.id.addBtn).performClick()
        settle()
        val metrics = reader.resources.displayMetrics
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23f, metrics), list.row(1).chips()[0].textSize, 0.5f)
        CurrentData.fontSize = -8f
        sheet.findViewById<View>(R.id.minusBtn).performClick()
        // minus leaves an offset of -8 unchanged, so it does not go below -8.
        assertEquals(-8f, CurrentData.fontSize)
        // Put back so later size checks start from 0.
        CurrentData.fontSize = 0f

        sheet.findViewById<SwitchCompat>(R.id.tajwidSwitch).isChecked = false
        sheet.findViewById<SwitchCompat>(R.id.waqafIbtidaSwitch).isChecked = true
        // The switches take effect in the open reader, which is what the row checks after settle
        // show.
        settle()
        val chips = list.row(1).chips() // 1:2, its last word ends in a waqaf
        assertEquals(CurrentData.fontVerseColor, chips[0].spanColors().last()) // drawn over the rule colours
        // chips[3] is the last word of 1:2; the view around it gets the background_waqaf colour.
        assertEquals(reader.resources.getColor(R.color.background_waqaf), ((chips[3].parent as View).background as ColorDrawable).color)
        shot(reader, "reading-settings")
        shot(settings.dialog!!, "reading-settings-dialog")
        // Restored for later tests; displayWIRule stays on.
        CurrentData.displayTajwid = true

        sheet.findViewById<View>(R.id.selectQariBtn).performClick()
        settle()
        // QariDialog is found in fragmentManager, unlike the settings sheet in
        // supportFragmentManager.
        val qari = reader.fragmentManager.fragments.filterIsInstance<QariDialog>().single()
        val qaris = qari.dialog.findViewById<ListView>(R.id.list_view)
        shot(qari.dialog, "reading-qari-dialog")
        // Item 3's view is built straight from the adapter and clicked; the choice updates both
        // playingQari and the sheet's name label.
        qaris.adapter.getView(3, null, qaris).performClick()
        settle()
        assertEquals("/sudais", CurrentData.playingQari)
        assertEquals("Abdur-Rahman as-Sudais", sheet.findViewById<TextView>(R.id.qariName).text.toString())
        CurrentData.playingQari = ""
    }

    @Test
    fun searchDialogJumpsBySurahVerseJuzAndPageAndRefusesOutOfRange() {
        val reader = reader(1)
        reader.findViewById<View>(R.id.buttonSearch).performClick()
        settle()
        val dialog = reader.fragmentManager.fragments.filterIsInstance<QuranSearchDialog>().single().dialog
        val surah = dialog.findViewById<TextView>(R.id.select_surah_text)
        val verse = dialog.findViewById<EditText>(R.id.verse_number_text)
        val juz = dialog.findViewById<EditText>(R.id.juzuk_text)
        val page = dialog.findViewById<EditText>(R.id.page_text)
        assertTrue(await { surah.text.toString() == "1.Al-Fatihah" })

        type(verse, "8") // Al-Fatihah has 7 verses
        // An out-of-range entry is cleared instead of kept.
        assertEquals("", verse.text.toString())
        type(verse, "3")
        assertTrue(await { dialog.findViewById<View>(R.id.verse_number_validate).visibility == View.GONE && verse.text.toString() == "3" })
        type(page, "605")
        assertEquals("", page.text.toString())
        type(page, "3")
        // Page 3 begins at verse id 13; surah 2 starts at id 8, so the field reads 13 - 8 + 1 = 6.
        assertTrue(await { surah.text.toString() == "2.Al-Baqarah" && verse.text.toString() == "6" })
        type(juz, "31")
        // Juz 31 is refused in the same way; juz 1 returns to 1:1.
        assertEquals("", juz.text.toString())
        type(juz, "1")
        assertTrue(await { surah.text.toString() == "1.Al-Fatihah" && verse.text.toString() == "1" })

        dialog.findViewById<View>(R.id.select_surah_btn).performClick()
        settle()
        val surahs = reader.fragmentManager.fragments.filterIsInstance<SurahDialog>().single().dialog
        val surahList = surahs.findViewById<ListView>(R.id.list_view)
        assertTrue(await { surahList.adapter.count == 2 })
        shot(surahs, "reading-surah-dialog")
        surahs.findViewById<SearchView>(R.id.search_view).setQuery("baq", false)
        // The list holds two surahs, and the query baq filters it to one without being submitted.
        assertEquals(1, surahList.adapter.count)
        surahList.adapter.getView(0, null, surahList).performClick()
        // Picking a surah from the list resets the verse field to 1.
        assertTrue(await { surah.text.toString() == "2.Al-Baqarah" && verse.text.toString() == "1" })

        shot(dialog, "reading-search-dialog")
        dialog.findViewById<View>(R.id.search_btn).performClick()
        settle()
        // Searching jumps the reader to 2:1, verse id 8, at pager position 112.
        assertEquals(8, CurrentData.verseId)
        assertEquals(112, reader.findViewById<ViewPager>(R.id.surahViewPager).currentItem)
    }

    @Test
    fun wordChipsOpenTheTajwidAndWaqafDialogs() {
        // Opens surah 2 at 2:2, verse id 9.
        val reader = reader(9)
        val chips = list(reader).row(2).chips() // 2:2 (after the bismillah row and 2:1)
        chips.first { it.text.toString().trim() == "الكتاب" }.performClick()
        val tajwid = ShadowDialog.getLatestDialog()
        assertTrue(tajwid.findViewById<TextView>(R.id.sub_title).spanColors().containsAll(listOf(0xFFD32F2F.toInt(), 0xFF1976D2.toInt())))
        // The word's tajwid dialog lists two rules and colours its subtitle with both rule
        // colours.
        assertEquals(2, tajwid.findViewById<RecyclerView>(R.id.tajwid_list).adapter!!.itemCount)
        shot(tajwid, "reading-tajwid-dialog")
        tajwid.dismiss()

        // The waqaf mark chip is found by its trimmed text, as the word chip was.
        chips.first { it.text.toString().trim() == "ۛ" }.performClick()
        val waqaf = ShadowDialog.getLatestDialog()
        shot(waqaf, "reading-waqaf-dialog")
        // The dialog names mark code 21, the first waqaf mark of 2:2 in DatabaseRulesTest.
        assertEquals("Tanda waqaf 21", waqaf.findViewById<TextView>(R.id.maksud).text.toString())
    }
}
