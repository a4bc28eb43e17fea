/*
 * Runs database lookups and audio-file checks as AsyncTask subclasses, so the work happens on a
 * background thread and the result goes to a listener on the main thread. Most tasks build a new
 * MyDatabase from the given activity, call one query with the first execute argument, and pass the
 * result unchanged to the listener's onFetched. GetVerseFromDataBase also builds a colored
 * spannable for each word before delivery, using per-letter rules or a whole-word mark color. The
 * two audio tasks work on numbered mp3 files under the public Music directory and take three
 * string arguments: a folder name, a start number and a file count.
 */
package my.sydario.networking

import android.app.Activity
import android.os.AsyncTask
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import java.io.File

import my.sydario.MyDatabase
import my.sydario.Utils.CurrentData
import my.sydario.Utils.colorFromRule
import my.sydario.Utils.isValid
import my.sydario.Utils.rawColorFromMark
import my.sydario.listeners.OnDeleteSurahAudio
import my.sydario.listeners.OnFetchPages
import my.sydario.listeners.OnFetchSurah
import my.sydario.listeners.OnFetchSurahAudioCount
import my.sydario.listeners.OnFetchSurahs
import my.sydario.listeners.OnFetchVerse
import my.sydario.listeners.OnFetchVerses
import my.sydario.models.Surah
import my.sydario.models.Verse
import my.sydario.models.Word

/**
 * The repo to fetch data from database
 * */
class SqlRepo {

    /**
     * Needs two string arguments to execute; both are forced non-null, so a missing or null
     * argument throws in the background before the listener is reached.
     */
    class SearchVerse(private val listener: OnFetchVerses, private val activity: Activity) : AsyncTask<String, Void, ArrayList<Verse>>() {
        override fun doInBackground(vararg params: String?): ArrayList<Verse> {
            return MyDatabase(activity).searchVerse(params[0]!!, params[1]!!)
        }
        override fun onPostExecute(verses: ArrayList<Verse>) {
            listener.onFetched(verses)
        }
    }

    /**
     * Each single-lookup task reads only the first execute argument and opens a fresh MyDatabase
     * on every run; the verse reaches the listener unchanged.
     */
    class GetVerse(private val listener: OnFetchVerse, private val activity: Activity) : AsyncTask<Int, Void, Verse>() {
        override fun doInBackground(vararg id: Int?): Verse {
            return MyDatabase(activity).getVerse(id[0]!!)
        }
        override fun onPostExecute(verse: Verse) {
            listener.onFetched(verse)
        }
    }

    class GetFirstVerseFromPagerPage(private val listener: OnFetchVerse, private val activity: Activity) : AsyncTask<Int, Void, Verse>() {
        override fun doInBackground(vararg page: Int?): Verse {
            return MyDatabase(activity).getFirstVerseFromPagerPage(page[0]!!)
        }
        override fun onPostExecute(verse: Verse) {
            listener.onFetched(verse)
        }
    }

    class GetFirstMathuratVerseFromPagerPage(private val listener: OnFetchVerse, private val activity: Activity) : AsyncTask<Int, Void, Verse>() {
        override fun doInBackground(vararg page: Int?): Verse {
            // Makes the same lookup as GetFirstVerseFromPagerPage, with true passed as the extra
            // second argument.
            return MyDatabase(activity).getFirstVerseFromPagerPage(page[0]!!,true)
        }
        override fun onPostExecute(verse: Verse) {
            listener.onFetched(verse)
        }
    }

    class GetFirstVerseFromVersePage(private val listener: OnFetchVerse, private val activity: Activity) : AsyncTask<Int, Void, Verse>() {
        override fun doInBackground(vararg page: Int?): Verse {
            return MyDatabase(activity).getFirstVerseFromVersePage(page[0]!!)
        }
        override fun onPostExecute(verse: Verse) {
            listener.onFetched(verse)
        }
    }

    class GetVerseForDisplay(private val listener: OnFetchVerse, private val activity: Activity) : AsyncTask<Int, Void, Verse>() {
        override fun doInBackground(vararg id: Int?): Verse {
            return MyDatabase(activity).getVerseForDisplay(id[0]!!)
        }
        override fun onPostExecute(verse: Verse) {
            listener.onFetched(verse)
        }
    }

    class GetSurah(private val listener: OnFetchSurah, private val activity: Activity) : AsyncTask<Int, Void, Surah>() {
        override fun doInBackground(vararg id: Int?): Surah {
            return MyDatabase(activity).getSurah(id[0]!!)
        }
        override fun onPostExecute(surah: Surah) {
            listener.onFetched(surah)
        }
    }

    class GetSurahs(private val listener: OnFetchSurahs, private val activity: Activity) : AsyncTask<Int, Void, ArrayList<Surah>>() {
        /**
         * Any execute arguments are ignored; the full list comes from getSurahs.
         */
        override fun doInBackground(vararg params: Int?): ArrayList<Surah> {
            return MyDatabase(activity).getSurahs()
        }
        override fun onPostExecute(surahs: ArrayList<Surah>) {
            listener.onFetched(surahs)
        }
    }

    class GetVerseInSurah(private val listener: OnFetchVerse, private val activity: Activity) : AsyncTask<Int, Void, Verse>() {
        /**
         * Needs two Int arguments, passed in order to getFirstVerseInSurah; passing only one
         * throws.
         */
        override fun doInBackground(vararg id: Int?): Verse {
            return MyDatabase(activity).getFirstVerseInSurah(id[0]!!,id[1]!!)
        }
        override fun onPostExecute(verse: Verse) {
            listener.onFetched(verse)
        }
    }

    class GetPagesFromDataBase(private val listener: OnFetchPages, private val activity: Activity) : AsyncTask<Int, Void, ArrayList<Verse>>() {
        /**
         * The page number goes to getPages and the whole list goes to the listener;
         * GetMathuratFromDataBase follows the same pattern with getMathuratPages.
         */
        override fun doInBackground(vararg page: Int?): ArrayList<Verse> {
            return MyDatabase(activity).getPages(page[0]!!)
        }
        override fun onPostExecute(verses: ArrayList<Verse>) {
            listener.onFetched(verses)
        }
    }

    class GetMathuratFromDataBase(private val listener: OnFetchPages, private val activity: Activity) : AsyncTask<Int, Void, ArrayList<Verse>>() {

        override fun doInBackground(vararg page: Int?): ArrayList<Verse> {
            return MyDatabase(activity).getMathuratPages(page[0]!!)
        }
        override fun onPostExecute(verses: ArrayList<Verse>) {
            listener.onFetched(verses)
        }
    }

    class GetVerseFromDataBase(private val listener: OnFetchVerses, private val activity: Activity) : AsyncTask<Int, Void, ArrayList<Verse>>() {
        /**
         * Returns the verses from getVerses in their original order, after setting a spannable on
         * each word; a word with neither valid text keeps whatever spannable it already had.
         */
        override fun doInBackground(vararg id: Int?): ArrayList<Verse> {
            //set rules
            val verses = MyDatabase(activity).getVerses(id[0]!!)
            val listVerse: ArrayList<Verse> = arrayListOf()

            // sortedWith makes a sorted copy, so words are processed in arrangement order while
            // verse.words itself keeps its order.
            verses.forEach { verse: Verse ->

                verse.words.sortedWith(compareBy { it.arrangement }).forEach { word: Word ->
                    //Uthmani text first, Madani text otherwise
                    when {
                        // Uthmani text wins whenever it is valid, and Madani text is used only
                        // when it is not.
                        word.textUthmani.isValid() -> {

                            //put Uthmani text in the spannable
                            val builder = SpannableStringBuilder()
                            // The leading space shifts every letter one place right, so letter h
                            // sits at index h+1; for example, "abc" becomes " abc" and letter 0 is
                            // spanned over 1..2.
                            builder.append(" " + word.textUthmani)

                            //loop through the letters to apply spans
                            val rules = word.rules.split(",")
                            // rules is read by letter index, so the nth comma-separated entry
                            // belongs to the nth letter of the Uthmani text.
                            for (h in word.textUthmani.indices) {
                                val rule = rules[h]

                                if (rule.isValid() && colorFromRule(rule) != null) {

                                    //mark that the word has a rule
                                    word.haveRule = true
                                    // This task only ever sets haveRule to true; a word keeps the
                                    // flag once any single letter matches a rule.
                                    builder.setSpan(colorFromRule(rule), h + 1, h + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                                } else {

                                    // Letters without a usable rule get the current verse color,
                                    // so every letter carries a span.
                                    builder.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor), h + 1, h + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                }
                            }
                            // append returns the same builder, so the stored spannable holds the
                            // text padded with a space on both sides.
                            word.spannable = builder.append(" ")
                        }
                        word.textMadani.isValid() -> {

                            //put Madani text in the spannable
                            val builder = SpannableStringBuilder()
                            builder.append(word.textMadani)

                            //color from the mark, or the default verse color
                            if (rawColorFromMark(word.textSimple) != 66) {
                                // The color is taken from textSimple, not from the Madani text,
                                // and spans the whole word; a mark color of 66 sends the word to
                                // the default verse color instead.
                                builder.setSpan(ForegroundColorSpan(rawColorFromMark(word.textSimple)), 0, builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                            } else {
                                builder.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor), 0, builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            }

                            word.spannable = builder
                        }
                    }
                }
                listVerse.add(verse)
            }
            return listVerse
        }

        override fun onPostExecute(verses: ArrayList<Verse>) {
            listener.onFetched(verses)
        }
    }

    class GetAudioFileCountFromDisk(private val listener: OnFetchSurahAudioCount) : AsyncTask<String, Void, Int>() {
        /**
         * Returns j only when all j files exist. For example, arguments "x", "5", "3" check 5.mp3,
         * 6.mp3 and 7.mp3 and yield 3. The first missing file returns 0 at once, and a count of
         * zero or less also yields 0.
         */
        override fun doInBackground(vararg path: String?): Int {

            // path[0] becomes the receiver, so $this in the file path is the folder name under
            // sydarioMY.
            path[0]!!.run {
                //start counter
                var counter = 0

                //convert to integer
                val i = Integer.parseInt(path[1]!!)

                val j = Integer.parseInt(path[2]!!)

                // The range i until j+i covers exactly j numbers starting at i.
                for (h in i until j+ i){
                    // Each file resolves to Music/sydarioMY/<folder>/<number>.mp3 under the public
                    // external storage directory.
                    if (File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/$this/$h.mp3")
                            .exists()) {
                        counter++
                    }
                    else{
                        return 0
                    }
                }
                return counter

            }
        }

        override fun onPostExecute(counter: Int) {
            listener.onFetched(counter)
        }
    }

    class DeleteAudioFilesFromDisk(private val listener: OnDeleteSurahAudio) : AsyncTask<String, Void, Boolean>() {
        /**
         * Walks the same numbered range as the counter task and deletes each file that exists,
         * skipping missing ones. The result of delete is not checked, so true is returned whatever
         * happens.
         */
        override fun doInBackground(vararg path: String?): Boolean {

            path[0]!!.run {

                //convert to integer
                val i = Integer.parseInt(path[1]!!)

                val j = Integer.parseInt(path[2]!!)

                for (h in i until j + i){
                    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/$this/$h.mp3")

                    if (file.exists()) {
                        file.delete()
                    }
                }
                return true
            }
        }

        /**
         * The boolean is not passed on, so the listener learns only that the task finished.
         */
        override fun onPostExecute(isDeleted: Boolean) {
            listener.onDeleted()
        }
    }

}
