/*
 * Reads surah, verse, word, punctuation and line-mark rows from a bundled SQLite asset database
 * and turns them into Surah, Verse and Word models for display. Each public method takes
 * readableDatabase, runs rawQuery calls built by string concatenation, and builds models from the
 * current cursor row. The helper getVerse(database, cursor, isBismillah) attaches the word and
 * punctuation rows of one verse, and processVerse, getPages and getMathuratPages turn those rows
 * into colored Spannable text, one color span per character. The two page methods also insert
 * header and bismillah entries and then merge runs of consecutive verses into single word lists.
 */
package my.sydario

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

import my.sydario.Utils.CurrentData
import my.sydario.Utils.colorFromRule
import my.sydario.Utils.isValid
import my.sydario.Utils.rawColorFromMark
import my.sydario.models.Surah
import my.sydario.models.Verse
import my.sydario.models.Word

/**
 * SQLiteAssetHelper copies the database named DATABASE_NAME from the app's assets the first time
 * it is opened, so every query here runs against that prebuilt copy and no schema is created in
 * code.
 */
class MyDatabase(context: Context) : SQLiteAssetHelper(context,
        MyDatabase.DATABASE_NAME, null, MyDatabase.DATABASE_VERSION) {

    companion object {
        /**
         * File name of the asset database and of the on-disk copy that onUpgrade deletes; both
         * uses must stay in sync.
         */
        private const val DATABASE_NAME = "quran.db"
        /**
         * Raising this value makes the helper call onUpgrade on devices that still hold a copy
         * with a lower version.
         */
        private const val DATABASE_VERSION = 32
    }

    /**
     * The on-disk file is deleted by name through the application context before the superclass
     * runs, and setForcedUpgrade then tells SQLiteAssetHelper to replace the database with the
     * bundled asset instead of applying migration scripts.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        AppApplication.context.deleteDatabase(DATABASE_NAME)
        super.onUpgrade(db, oldVersion, newVersion)
        super.setForcedUpgrade()
    }

    /**
     * Opening readableDatabase once triggers the asset copy if it has not happened yet, and
     * closing it straight away means later queries do not pay that cost; nothing is read here.
     */
    fun init() {
        readableDatabase.close()
    }

    /**
     * Spaces become % wildcards and apostrophes are dropped because the keyword is placed inside a
     * single-quoted LIKE literal; for example "the light" becomes '%the%light%', which matches
     * both words in that order with anything between them.
     */
    fun searchVerse(keyword: String, language: String): ArrayList<Verse> {
        val keywordEdit = keyword.replace(" ", "%").replace("'", "")
        val database = readableDatabase
        val list = ArrayList<Verse>()
        // The language code only selects which translation column is searched; "en", and any code
        // other than "id" or "ms", search translation_en.
        val cursor: Cursor = when (language) {
            "en" -> database.rawQuery("SELECT * FROM quran_verse WHERE translation_en LIKE '%$keywordEdit%'", null)
            "id" -> database.rawQuery("SELECT * FROM quran_verse WHERE translation_id LIKE '%$keywordEdit%'", null)
            "ms" -> database.rawQuery("SELECT * FROM quran_verse WHERE translation_ms LIKE '%$keywordEdit%'", null)
            else -> database.rawQuery("SELECT * FROM quran_verse WHERE translation_en LIKE '%$keywordEdit%'", null)
        }

        // Each match costs one extra surah query plus the word and punctuation queries in
        // getVerse; the resulting list keeps the order in which the verse query returned rows. The
        // database is left open on return.
        if (cursor.moveToFirst()) {
            do {
                val cursor2 = database.rawQuery("SELECT * FROM quran_surah WHERE id = '"
                        + cursor.getString(cursor.getColumnIndex("surah_id")) + "'", null)
                // Assumes the verse's surah_id always has a matching quran_surah row.
                cursor2.moveToFirst()
                val surah = Surah(cursor2)
                cursor2.close()

                val verse = getVerse(database, cursor, false)
                verse.surah = surah
                list.add(verse)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * Returns every surah, each with firstVerseId filled in, and closes the database before
     * returning.
     */
    fun getSurahs(): ArrayList<Surah> {
        val list = ArrayList<Surah>()
        val database = readableDatabase
        val cursor = database
                .rawQuery("SELECT * FROM quran_surah", null)
        if (cursor.moveToFirst()) {
            do {
                val surah = Surah(cursor)
                val cursor2 = database
                        .rawQuery("SELECT * FROM quran_verse WHERE surah_id = '" +
                                cursor.getInt(0) + "'", null)
                cursor2.moveToFirst()
                // firstVerseId comes from whichever verse row the query returns first; the query
                // has no ORDER BY, so this relies on the table's row order.
                surah.firstVerseId = Verse(cursor2).id
                list.add(surah)
                cursor2.close()
            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()
        return list
    }

    /**
     * Expects exactly one surah row for the given id and closes the database afterwards.
     */
    fun getSurah(number: Int): Surah {
        val database = readableDatabase
        val cursor = database
                .rawQuery("SELECT * FROM quran_surah WHERE id = '" +
                        number + "'", null)
        cursor.moveToFirst()
        val result = Surah(cursor)
        cursor.close()
        database.close()
        return result
    }

    /**
     * Returns the verse with this primary id and its surah attached, but with no words;
     * getVerseForDisplay is the variant that also loads words.
     */
    fun getVerse(number: Int): Verse {
        val database = readableDatabase
        val cursor = database
                .rawQuery("SELECT * FROM quran_verse WHERE id = '" +
                        number + "'", null)
        cursor.moveToFirst()
        val result = Verse(cursor)
        val cursor2 = database
                .rawQuery("SELECT * FROM quran_surah WHERE id = '" +
                        cursor.getString(cursor.getColumnIndex("surah_id")) + "'", null)
        cursor2.moveToFirst()
        val surah = Surah(cursor2)
        result.surah = surah
        cursor2.close()
        cursor.close()
        database.close()
        return result
    }

    /**
     * Despite the name, this returns the verse matching both surahId and verseNo, without a surah
     * attached.
     */
    fun getFirstVerseInSurah(surahId: Int, verseNo: Int): Verse {
        val database = readableDatabase
        val cursor = database
                .rawQuery("SELECT * FROM quran_verse WHERE surah_id = '" + surahId +
                        "' AND verse_number = '" + verseNo + "'", null)
        cursor.moveToFirst()
        val result = Verse(cursor)
        cursor.close()
        database.close()
        return result
    }

    /**
     * Loads the verse, its surah, its word rows and then its punctuation rows, and hands the
     * combined list to processVerse, which orders them by arrangement and builds the colored text.
     */
    fun getVerseForDisplay(number: Int): Verse {
        val database = readableDatabase
        val cursor = database
                .rawQuery("SELECT * FROM quran_verse WHERE id = '" +
                        number + "'", null)
        cursor.moveToFirst()
        val verse = Verse(cursor)
        val cursor2 = database
                .rawQuery("SELECT * FROM quran_surah WHERE id = '" +
                        cursor.getString(cursor.getColumnIndex("surah_id")) + "'", null)
        cursor2.moveToFirst()
        val surah = Surah(cursor2)
        verse.surah = surah
        cursor2.close()
        cursor.close()

        //Get data for words
        val cursor1 = database
                .rawQuery("SELECT * FROM quran_word WHERE verse_id = '" +
                        verse.id + "'", null)
        if (cursor1.moveToFirst()) {
            do {
                // Words are added first and punctuation after, so verse.words is not in reading
                // order until sortedBy arrangement is applied.
                verse.words.add(Word(cursor1, Word.Type.WORD))
            } while (cursor1.moveToNext())
        }

        //Get data for each punctuation
        val cursor1b = database
                .rawQuery("SELECT * FROM quran_punctuation WHERE verse_id = '" +
                        verse.id + "'", null)
        if (cursor1b.moveToFirst()) {
            do {
                verse.words.add(Word(cursor1b, Word.Type.PUNC))
            } while (cursor1b.moveToNext())
        }

        cursor1.close()
        cursor1b.close()
        // The database can be closed before processVerse runs because processVerse only works on
        // the in-memory Verse.
        database.close()
        return processVerse(verse)
    }

    /**
     * Builds one SpannableStringBuilder for the whole verse. realPos always points at the builder
     * index where the next character of interest will land, so span offsets stay aligned with the
     * text. For example, a first word "abc" is appended as " abc ", realPos goes 0→1 to skip the
     * leading space, characters 1..3 get spans, and realPos then becomes 1+3+1 = 5, which is the
     * builder's length. Returns the same Verse with spannable set.
     */
    fun processVerse(verse: Verse): Verse {
        var realPos = 0
        val mySp = SpannableStringBuilder()
        // sortedBy returns a new list, so verse.words itself keeps its unsorted order while the
        // text is built in arrangement order.
        verse.words.sortedBy { it.arrangement }
                .forEach { word ->
                    if (word.textUthmani.isValid()) {
                        //Add the word text
                        mySp.append(" " + word.textUthmani + " ")
                        //Skip the leading space
                        realPos++

                        val rules = word.rules.split(",")
                        // rules is expected to hold one comma-separated entry per character of
                        // textUthmani, so the loop reads rules[i] for every index i; an entry that
                        // is invalid or maps to no color falls back to the default verse color.
                        val s = word.textUthmani
                        var i = 0
                        while (i < s.length) {
                            // Every character gets exactly one foreground span: its rule color
                            // when one exists, otherwise CurrentData.fontVerseColor. haveRule
                            // becomes true if at least one character has a rule color.
                            if (rules[i].isValid() && colorFromRule(rules[i]) != null) {
                                word.haveRule = true

                                mySp.setSpan(
                                        colorFromRule(rules[i]),
                                        i + realPos,
                                        i + realPos + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            } else {
                                mySp.setSpan(
                                        ForegroundColorSpan(CurrentData.fontVerseColor),
                                        i + realPos,
                                        i + realPos + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            i++
                        }
                        // Adds the word length plus the trailing space, which moves realPos to the
                        // start of the next appended piece.
                        realPos += word.textUthmani.length + 1
                    } else if (word.textMadani.isValid()) {
                        mySp.append(word.textMadani)


                        // Only the first character of the appended Madani text is colored here. A
                        // rawColorFromMark result other than 0x0042 is used directly as the color,
                        // and 0x0042 selects the default verse color.
                        if (rawColorFromMark(word.textSimple) != 0x0042) {
                            mySp.setSpan(
                                    ForegroundColorSpan(rawColorFromMark(word.textSimple)),
                                    realPos,
                                    realPos + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            //Sepatutnya color default
                            mySp.setSpan(
                                    ForegroundColorSpan(CurrentData.fontVerseColor),
                                    realPos,
                                    realPos + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // Advances by the full Madani length, because no spaces were added around
                        // it.
                        realPos += word.textMadani.length
                    }
                }
        verse.spannable = mySp
        return verse
    }

    /**
     * Here number is a surah id: returns the first verse row the query yields for that surah, with
     * the surah attached, and closes the database.
     */
    fun getFirstVerseFromVersePage(number: Int): Verse {
        val database = readableDatabase
        val cursor = database
                .rawQuery("SELECT * FROM quran_surah WHERE id = '" +
                        number + "'", null)
        cursor.moveToFirst()
        val cursor1 = database
                .rawQuery("SELECT * FROM quran_verse WHERE surah_id = '" +
                        cursor.getInt(0) + "'", null)
        cursor1.moveToFirst()
        val result = Verse(cursor1)
        // The surah cursor is still on its first row, so it can be read after the verse cursor has
        // been built.
        result.surah = Surah(cursor)
        cursor.close()
        cursor1.close()
        database.close()
        return result
    }

    /**
     * Returns the first verse row found on the given page, using mathurat_page_number when
     * mathurat is true and page_number otherwise, with its surah attached.
     */
    fun getFirstVerseFromPagerPage(number: Int, mathurat: Boolean = false): Verse {
        val database = readableDatabase
        val cursor: Cursor
        if (mathurat) {
            cursor = database
                    .rawQuery("SELECT * FROM quran_verse WHERE " +
                            "mathurat_page_number = '" + number + "'", null)
        } else {
            cursor = database
                    .rawQuery("SELECT * FROM quran_verse WHERE " +
                            "page_number = '" + number + "'", null)
        }

        cursor.moveToFirst()
        val verse = Verse(cursor)
        val cursor2 = database.rawQuery("SELECT * FROM quran_surah WHERE id = '" +
                cursor.getString(cursor.getColumnIndex("surah_id")) + "'", null)
        cursor2.moveToFirst()
        val surah = Surah(cursor2)
        verse.surah = surah
        cursor2.close()
        cursor.close()
        database.close()
        return verse
    }

    /**
     * Returns all verses of a surah with words and punctuation attached. When the surah's
     * bismillah column is greater than 0, verse id 1 is added first, flagged as bismillah and
     * given this surah; for example, a surah with bismillah 1 and 7 verse rows yields 8 entries.
     */
    fun getVerses(number: Int): ArrayList<Verse> {
        val database = readableDatabase
        val surahData = database
                .rawQuery("SELECT * FROM quran_surah WHERE id = '" +
                        number + "'", null)
        val list = ArrayList<Verse>()
        surahData.moveToFirst()
        val surah = Surah(surahData)
        // Any positive value counts as having a bismillah; 0 or a negative value does not.
        val hasBismillah: Boolean = surahData.getInt(surahData.getColumnIndex("bismillah")) > 0

        //Get verses of the surah
        val verseData = database
                .rawQuery("SELECT * FROM quran_verse WHERE surah_id = '" +
                        surahData.getInt(0) + "'", null)
        if (verseData.moveToFirst()) {
            // The bismillah entry is only added when the surah has at least one verse row, because
            // it sits inside the moveToFirst check.
            if (hasBismillah) {
                val verseData1 =
                        database.rawQuery("SELECT * FROM quran_verse WHERE id = '1'", null)
                verseData1.moveToFirst()
                val verseBismillah = getVerse(database, verseData1, true)
                verseBismillah.surah = surah
                list.add(verseBismillah)
                verseData1.close()
            }
            do {
                val verse = getVerse(database, verseData, false)
                verse.surah = surah
                list.add(verse)
            } while (verseData.moveToNext())
        }
        surahData.close()
        verseData.close()
        return list
    }

    /**
     * Returns every verse on the page, in query order, with its surah, words and punctuation,
     * using the same per-row pattern as searchVerse; the database is left open.
     */
    fun getPageTranslations(number: Int, mathurat: Boolean = false): ArrayList<Verse> {
        val database = readableDatabase
        val list = ArrayList<Verse>()
        val cursor: Cursor
        if (mathurat) {
            cursor = database.rawQuery("SELECT * FROM quran_verse WHERE " +
                    "mathurat_page_number = '" + number + "'", null)
        } else {
            cursor = database
                    .rawQuery("SELECT * FROM quran_verse WHERE page_number = '" +
                            number + "'", null)
        }
        if (cursor.moveToFirst()) {
            do {
                val cursor2 = database
                        .rawQuery("SELECT * FROM quran_surah WHERE " +
                                "id = '" + cursor.getString(cursor.getColumnIndex("surah_id")) +
                                "'", null)
                cursor2.moveToFirst()
                val surah = Surah(cursor2)
                cursor2.close()
                val verse = getVerse(database, cursor, false)
                verse.surah = surah
                list.add(verse)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * Builds the display list for one page. Header or bismillah entries without words are placed
     * before the verses they introduce, each verse gets per-word colored spannables, and
     * consecutive verses are then merged so that the page ends up with one entry per run of text
     * between headers.
     */
    fun getPages(number: Int): ArrayList<Verse> {
        val database = readableDatabase
        val list = ArrayList<Verse>()
        //Get Page based on verse1
        val cursor = database
                .rawQuery("SELECT * FROM quran_verse WHERE page_number = '" +
                        number + "'", null)
        if (cursor.moveToFirst()) {
            do {
                //Check if verse 1, then check for bismillah or new surah
                if (cursor.getInt(cursor.getColumnIndex("verse_number")) == 1) {
                    val cursor1 = database
                            .rawQuery("SELECT * FROM quran_word WHERE verse_id= '" +
                                    cursor.getInt(0) + "'", null)
                    // The first word row returned for the verse supplies the line number that its
                    // line marks are compared against.
                    cursor1.moveToFirst()
                    val bismillahCursor = database
                            .rawQuery("SELECT * FROM quran_linemark " +
                                    "WHERE page_number = '" + number + "'", null)
                    if (bismillahCursor.moveToFirst()) {
                        do {
                            if (bismillahCursor.getInt(
                                    bismillahCursor.getColumnIndex("line_number")) <
                                    cursor1.getInt(
                                            cursor1.getColumnIndex("line_number")) &&
                                    bismillahCursor.getInt(
                                            bismillahCursor.getColumnIndex("line_number")) >
                                    cursor1.getInt(
                                            cursor1.getColumnIndex("line_number")) - 3) {

                                //Add Only Bismillah or Surah name
                                if (bismillahCursor.getString(
                                        bismillahCursor.getColumnIndex("type"))
                                        == "bismillah") {
                                    // The placeholder is built from the current verse row but gets
                                    // no words, which is what later marks it as a stand-alone
                                    // entry during merging.
                                    val verse = Verse(cursor)
                                    verse.isBismillah = true
                                    list.add(verse)
                                } else {
                                    // Any mark type other than "bismillah" is treated as a surah
                                    // header, with the surah taken from the mark's own surah_id
                                    // rather than from the verse.
                                    val position = bismillahCursor.getInt(
                                            bismillahCursor.getColumnIndex("surah_id"))
                                    val cursor3 =
                                            database
                                                    .rawQuery(
                                                            "SELECT * FROM quran_surah " +
                                                                    "WHERE id = '" +
                                                                    position + "'", null)
                                    cursor3.moveToFirst()
                                    val surah = Surah(cursor3)
                                    cursor3.close()
                                    val verse = Verse(cursor)
                                    verse.surah = surah
                                    list.add(verse)
                                }
                            }
                        } while (bismillahCursor.moveToNext())
                    }

                    cursor1.close()
                    bismillahCursor.close()
                }

                //Get data from verse
                val verse = Verse(cursor)
                // Verse number and id are captured here so they can be stored on punctuation rows
                // that have no Madani text.
                val verseNumber = cursor.getInt(cursor.getColumnIndex("verse_number"))
                val id = cursor.getInt(cursor.getColumnIndex("id"))

                //Get word info
                val cursor1b = database.rawQuery("SELECT * FROM quran_word WHERE verse_id= '" +
                        cursor.getInt(0) + "'", null)
                if (cursor1b.moveToFirst()) {
                    do {
                        // Each word gets its own builder holding " text ", so character i sits at
                        // index i+1 and its span covers i+1 to i+2. As in processVerse, rules
                        // needs one entry per character.
                        val sb = SpannableStringBuilder()
                        //Get word
                        val word = Word(cursor1b, Word.Type.WORD)
                        sb.append(" " + word.textUthmani)
                        //Check verse rules color
                        val rules = word.rules.split(",")
                        for (i in word.textUthmani.indices) {
                            if (rules[i].isValid() && colorFromRule(rules[i]) != null) {
                                word.haveRule = true
                                sb.setSpan(colorFromRule(rules[i]), i + 1, i + 2,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            } else {
                                sb.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor),
                                        i + 1, i + 2,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                        sb.append(" ")
                        word.spannable = sb
                        verse.words.add(word)
                    } while (cursor1b.moveToNext())
                }

                //Get punc info
                val cursor2b = database.rawQuery("SELECT * FROM quran_punctuation " +
                        "WHERE verse_id = '" + cursor.getInt(0) + "'", null)
                if (cursor2b.moveToFirst()) {
                    do {
                        val word = Word(cursor2b, Word.Type.PUNC)
                        if (word.textMadani.isValid()) {
                            // Punctuation with Madani text gets one span over its whole text,
                            // unlike processVerse, which colors only the first character; 0x0042
                            // again selects the default color.
                            val sb = SpannableStringBuilder()
                            sb.append(word.textMadani)
                            if (rawColorFromMark(word.textSimple) != 0x0042) {
                                sb.setSpan(ForegroundColorSpan(rawColorFromMark(word.textSimple)),
                                        0, sb.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            } else {
                                //Sepatutnya color default
                                sb.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor),
                                        0, sb.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            word.spannable = sb
                        } else {
                            // Punctuation without Madani text gets no spannable and instead
                            // carries the verse number and id.
                            word.verseNumber = verseNumber
                            word.verseId = id
                        }
                        verse.words.add(word)
                    } while (cursor2b.moveToNext())
                }

                cursor1b.close()
                cursor2b.close()

                // Sorting by arrangement interleaves words and punctuation in reading order; the
                // verse's list is replaced with a new ArrayList.
                val sortedWords = verse.words
                        .sortedBy { it.arrangement }
                verse.words = ArrayList(sortedWords)
                list.add(verse)

            } while (cursor.moveToNext())
        }

        // Merges runs of consecutive verses that have words into the last verse of each run, while
        // entries without words pass through and reset the collected words. Example: [header, v1(3
        // words), v2(4), bismillah, v3(2)] becomes [header, v2 with 7 words, bismillah, v3 with
        // 2]. The surviving verse keeps its own number and id.
        val trueList = ArrayList<Verse>()
        val tempList = ArrayList<Word>()
        for (i in 0 until list.size) {
            val verse = list[i]
            // tempList is filled before verse.words is cleared, and addAll copies the elements, so
            // clearing the verse's list does not empty tempList.
            tempList.addAll(verse.words)
            //If words count is 0, always add. There no words based on this verse
            //dont bother about tempList
            if (verse.words.size == 0) {
                trueList.add(verse)
                tempList.clear()
            } else {
                //If words count > 0, the verse takes all words collected in tempList
                verse.words.clear()
                verse.words.addAll(tempList)
                //if next verse has no words, this verse ends the current block
                if (i + 1 < list.size && list[i + 1].words.size == 0) {
                    trueList.add(verse)
                }
                // The final entry is always added, so a run at the end of the page is not lost.
                if (i == list.size - 1) {
                    trueList.add(verse)
                }
            }
        }

        // The database is left open on return.
        cursor.close()
        return trueList
    }

    /**
     * Same pipeline as getPages, but for mathurat pages. A surah header comes before the first
     * verse on the page and before every verse number 1, and a bismillah entry follows it only
     * when the verse is number 1 and the surah's bismillah flag is set. For example, a page
     * starting at verse 5 opens with a header only.
     */
    fun getMathuratPages(number: Int): ArrayList<Verse> {
        val database = readableDatabase
        val list = ArrayList<Verse>()
        val cursor: Cursor = database.rawQuery("SELECT * FROM quran_verse WHERE " +
                "mathurat_page_number = '" + number + "'", null)

        // True only until the first row is handled, so the first verse on the page always gets a
        // header even when it is mid-surah.
        var bismillahHead = true
        if (cursor.moveToFirst()) {
            do {
                val verse = Verse(cursor)
                //Check if verse1, then surah & bismillah header
                if (verse.number == 1 || bismillahHead) {
                    val position =
                            cursor.getInt(cursor.getColumnIndex("surah_id"))

                    val cursor3 =
                            database
                                    .rawQuery("SELECT * FROM quran_surah WHERE " +
                                            "id = '" +
                                            position + "'", null)
                    cursor3.moveToFirst()
                    val surah = Surah(cursor3)
                    cursor3.close()

                    //Add Surah header
                    val verseHeader = Verse(cursor)
                    verseHeader.surah = surah
                    list.add(verseHeader)

                    //Only add Bismillah if it's hasBismillah
                    if (surah.bismillah && verse.number == 1) {
                        val verseBismillah = Verse(cursor)
                        verseBismillah.isBismillah = true
                        list.add(verseBismillah)
                    }
                    bismillahHead = false
                }

                //Get data from verse
                val verseNumber = cursor.getInt(cursor.getColumnIndex("verse_number"))
                val id = cursor.getInt(cursor.getColumnIndex("id"))

                //Get word info
                val cursor1b = database.rawQuery("SELECT * FROM quran_word " +
                        "WHERE verse_id= '" + cursor.getInt(0) + "'", null)
                if (cursor1b.moveToFirst()) {
                    do {
                        val sb = SpannableStringBuilder()
                        //Get word
                        val word = Word(cursor1b, Word.Type.WORD)
                        sb.append(" " + word.textUthmani)
                        //Check verse rules color
                        val rules = word.rules.split(",")
                        // Same one-rule-per-character coloring as getPages, with character i at
                        // builder index i+1 after the leading space.
                        for (i in word.textUthmani.indices) {
                            if (rules[i].isValid() && colorFromRule(rules[i]) != null) {
                                word.haveRule = true
                                sb.setSpan(colorFromRule(rules[i]), i + 1, i + 2,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            } else {
                                sb.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor),
                                        i + 1, i + 2,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                        sb.append(" ")
                        word.spannable = sb
                        verse.words.add(word)
                    } while (cursor1b.moveToNext())
                }

                //Get punc info
                val cursor2b = database.rawQuery("SELECT * FROM quran_punctuation " +
                        "WHERE verse_id = '" + cursor.getInt(0) + "'", null)
                if (cursor2b.moveToFirst()) {
                    do {
                        val word = Word(cursor2b, Word.Type.PUNC)
                        // Madani punctuation is colored over its full length; punctuation without
                        // Madani text carries the verse number and id instead.
                        if (word.textMadani.isValid()) {
                            val sb = SpannableStringBuilder()
                            sb.append(word.textMadani)
                            if (rawColorFromMark(word.textSimple) != 0x0042) {
                                sb.setSpan(ForegroundColorSpan(rawColorFromMark(word.textSimple)),
                                        0, sb.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            } else {
                                //Sepatutnya color default
                                sb.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor),
                                        0, sb.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            word.spannable = sb
                        } else {
                            word.verseNumber = verseNumber
                            word.verseId = id
                        }
                        verse.words.add(word)
                    } while (cursor2b.moveToNext())
                }

                cursor1b.close()
                cursor2b.close()

                // Words and punctuation are interleaved by arrangement before merging.
                val sortedWords = verse.words
                        .sortedBy { it.arrangement }
                verse.words = ArrayList(sortedWords)
                list.add(verse)
            } while (cursor.moveToNext())
        }

        // Same run merging as getPages: entries without words are kept and reset the accumulator,
        // and each run of verses with words collapses into its last verse.
        val trueList = ArrayList<Verse>()
        val tempList = ArrayList<Word>()
        for (i in 0 until list.size) {
            val verse = list[i]
            tempList.addAll(verse.words)
            //If words count is 0, always add. There no words based on this verse
            //dont bother about tempList
            if (verse.words.size == 0) {
                trueList.add(verse)
                tempList.clear()
            } else {
                //If words count > 0, the verse takes all words collected in tempList
                verse.words.clear()
                verse.words.addAll(tempList)
                //if next verse has no words, this verse ends the current block
                if (i + 1 < list.size && list[i + 1].words.size == 0) {
                    trueList.add(verse)
                }
                if (i == list.size - 1) {
                    trueList.add(verse)
                }
            }
        }

        cursor.close()
        return trueList
    }

    /**
     * Shared by the list methods. It reads the verse at the cursor's current position without
     * moving the cursor, uses column 0 as the verse id, and leaves both the cursor and the
     * database open for the caller. The words are not sorted.
     */
    fun getVerse(database: SQLiteDatabase, cursor: Cursor, isBismillah: Boolean): Verse {
        val verse = Verse(cursor)
        //Get data for each word
        val cursor1 = database.rawQuery("SELECT * FROM quran_word " +
                "WHERE verse_id = '" + cursor.getInt(0) + "'", null)
        if (cursor1.moveToFirst()) {
            do {
                verse.words.add(Word(cursor1, Word.Type.WORD))
            } while (cursor1.moveToNext())
        }

        //Get data for each punctuation
        val cursor2 = database.rawQuery("SELECT * FROM quran_punctuation " +
                "WHERE verse_id = '" + cursor.getInt(0) + "'", null)
        if (cursor2.moveToFirst()) {
            do {
                val word = Word(cursor2, Word.Type.PUNC)
                // containsHizb becomes true if any punctuation row of the verse has charType
                // "rub-el-hizb"; it is never reset here.
                if (word.charType == "rub-el-hizb") {
                    verse.containsHizb = true
                }
                verse.words.add(word)
            } while (cursor2.moveToNext())
        }
        // The flag comes only from the caller; getVerses passes true only for the bismillah entry
        // built from verse id 1.
        verse.isBismillah = isBismillah
        cursor1.close()
        cursor2.close()
        return verse
    }
}
