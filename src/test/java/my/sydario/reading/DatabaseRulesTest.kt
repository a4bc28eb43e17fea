package my.sydario.reading

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import my.sydario.AppApplication
import my.sydario.Utils.CurrentData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the readers rest on: MyDatabase's tajwid spans, page and surah lookups, and search. */
@RunWith(RobolectricTestRunner::class)
class DatabaseRulesTest {
    private val db get() = AppApplication.globalDatabase

    private fun Spanned.colourAt(i: Int) = getSpans(i, i + 1, ForegroundColorSpan::class.java).map { it.foregroundColor }

    @Test
    fun processVerseColoursEachLetterByItsRuleAndEachWaqafMarkByItsMark() {
        // 1:2 is " الحمد  لله  رب  العالمين ": rule 5 on the 5th letter of the first word and the 2nd of the third.
        val verse = db.getVerseForDisplay(2).spannable
        assertEquals(" الحمد  لله  رب  العالمين ", verse.toString())
        assertEquals(listOf(0xFF1976D2.toInt()), verse.colourAt(5))
        assertEquals(listOf(0xFF1976D2.toInt()), verse.colourAt(14))
        assertEquals(listOf(CurrentData.fontVerseColor), verse.colourAt(13))
        // 2:2: the first waqaf mark (code 21) follows four words, at offset 22.
        val marked = db.getVerseForDisplay(9).spannable
        assertEquals("ۛ", marked.substring(22, 23))
        assertEquals(listOf(0xFFE91E63.toInt()), marked.colourAt(22))
    }

    @Test
    fun pagesAndSurahsLeadToTheirFirstVerseAndHeaders() {
        assertEquals(13, db.getFirstVerseFromPagerPage(3).id)
        assertEquals(2, db.getFirstVerseFromPagerPage(3).surah!!.id)
        assertEquals(8, db.getFirstVerseFromVersePage(2).id)
        assertEquals(10, db.getFirstVerseInSurah(2, 3).id)
        // Surah 2 opens with the bismillah row (verse 1 of the book), surah 1 with its own verse 1.
        assertEquals(listOf(1, 8), db.getVerses(2).take(2).map { it.id })
        assertEquals(true, db.getVerses(2)[0].isBismillah)
        assertEquals(7, db.getVerses(1).size)
        // Page rows: surah header (no words), bismillah, then one block holding all the page's words.
        assertEquals(listOf(true to false, false to false), db.getPages(1).map { it.words.isEmpty() to it.isBismillah })
        assertEquals(listOf(true to false, true to true, false to false), db.getPages(2).map { it.words.isEmpty() to it.isBismillah })
        assertEquals(listOf(8, 9, 10, 11, 12), db.getPages(2)[2].words.filter { it.verseId > 0 }.map { it.verseId })
        assertEquals(listOf(8, 9, 10, 11, 12), db.getPageTranslations(2).map { it.id })
    }

    @Test
    fun searchMatchesTheChosenTranslationWithWordsInOrder() {
        assertEquals(listOf(2), db.searchVerse("lord of", "en").map { it.id })
        assertEquals(listOf(1, 3), db.searchVerse("Pengasih", "id").map { it.id })
        assertEquals(listOf(1, 3), db.searchVerse("Pemurah", "ms").map { it.id })
        assertEquals(listOf<Int>(), db.searchVerse("Pemurah", "en").map { it.id })
        assertEquals(listOf(2), db.searchVerse("all praise", "xx").map { it.id }) // any other language searches English
    }
}
