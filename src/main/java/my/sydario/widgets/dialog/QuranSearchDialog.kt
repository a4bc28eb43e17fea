/*
 * Builds a dialog that lets the user jump to a verse by picking a surah or by typing a verse
 * number, a juz number or a page number. On creation it loads page and juz tables from JSON
 * assets, inflates the layout and calls update. update hands this dialog, as the OnFetchVerse
 * callback, to SqlRepo.GetVerseForDisplay for currentVerseId, and onFetched refills every field
 * with the result. Each field waits for typing to pause, turns the input into a verse id and calls
 * update when that id changes, so the cycle repeats. The search button stores the last fetched
 * verse in CurrentData, posts an event and closes the dialog.
 */
package my.sydario.widgets.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

import kotlin.text.Charsets

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Juzuk
import my.sydario.models.Page
import my.sydario.models.Surah
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.widgets.InputFilterMinMax

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException

class QuranSearchDialog : DialogFragment(), OnFetchVerse {

    /**
     * Last verse passed to onFetched. It is null until the first fetch returns, and the search
     * button does nothing while it is null.
     */
    private var currentVerse: Verse? = null
    private var dialogView: View? = null

    /**
     * Each input has its own timer, so a new keystroke cancels only the pending lookup for that
     * same field.
     */
    internal var countDownTimerVerseNo: CountDownTimer? = null
    internal var countDownTimerJuzukNo: CountDownTimer? = null
    internal var countDownTimerPageNo: CountDownTimer? = null
    /**
     * Id of the verse to fetch next. It starts from CurrentData.verseId when the fragment is
     * constructed, and every input path changes it before calling update.
     */
    internal var currentVerseId = CurrentData.verseId

    /**
     * Table loaded from pages_data.json. Index i holds page i + 1, so page 3 is read from index 2.
     * juzuks follows the same indexing for juz numbers.
     */
    val pages = ArrayList<Page>()
    val juzuks = ArrayList<Juzuk>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = LayoutInflater.from(activity)
                .inflate(R.layout.quran_search_dialog_layout, null)

        val dialog = super.onCreateDialog(savedInstanceState)

        // If parsing throws a JSONException, the list keeps any entries added before the bad item,
        // and the dialog still opens.
        try {
            val jsonArray = JSONArray(loadPageJSONFromAsset())
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val page = Page(item)
                this.pages.add(page)
            }
        } catch (e: JSONException) {
        }

        try {
            val jsonArray = JSONArray(loadJuzukJSONFromAsset())
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val juzuk = Juzuk(item)
                this.juzuks.add(juzuk)
            }
        } catch (e: JSONException) {
        }

        val searchBtn = view.findViewById<Button>(R.id.search_btn)
        searchBtn.setOnClickListener {
            // Taps before the first fetch has returned are ignored.
            if (currentVerse == null) return@setOnClickListener
            CurrentData.updateVerse(currentVerse!!)
            EventBus.getDefault().post(AppEvents.UpdateCurrentData())
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }

        // This must be set before update runs, because onFetched reads dialogView and throws
        // NullPointerException if it is null.
        this.dialogView = view

        this.update()

        // The no-title feature has to be requested before setContentView, since Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * Runs with the verse fetched for currentVerseId. It stores the verse, then resets the surah
     * label, the three inputs, their range filters and their focus listeners from that verse.
     */
    override fun onFetched(result: Verse) {

        val view = dialogView ?: throw NullPointerException()
        this.currentVerse = result

        val selectSurahBtn = view.findViewById<View>(R.id.select_surah_btn)
        val currentSurah = view.findViewById<TextView>(R.id.select_surah_text)

        val verseNoInput = view.findViewById<EditText>(R.id.verse_number_text)
        val juzukInput = view.findViewById<EditText>(R.id.juzuk_text)
        val pageInput = view.findViewById<EditText>(R.id.page_text)

        val verseNoValidationText = view.findViewById<TextView>(R.id.verse_number_validate)
        val juzukValidationText = view.findViewById<TextView>(R.id.juzuk_validate)
        val pageValidationText = view.findViewById<TextView>(R.id.page_validate)

        currentSurah.setText("", TextView.BufferType.SPANNABLE)
        // The label shows the surah id, a dot and the display name, for example "2." followed by
        // the name of surah 2.
        currentSurah.append(result.surah?.id.toString() + "." + result.surah?.nameDisplay)
        selectSurahBtn.setOnClickListener {
            SurahDialog.open(activity, object : SurahDialog.Listener {
                override fun onSelectSurah(surah: Surah?) {
                    // Only a surah with a known first verse moves the search. That first verse
                    // becomes currentVerseId, and the fields refresh when its fetch returns.
                    if (surah?.firstVerseId != null) {
                        currentVerseId = surah.firstVerseId ?: throw NullPointerException()
                        update()
                    }
                }
            })
        }

        this.dialogView?.apply { hideKeyboardFrom(activity, this) }
        verseNoInput.clearFocus()
        // The verse number is limited to the range from 1 to the current surah's verseCount. A
        // verse whose surah has no verseCount throws here.
        verseNoInput.filters = arrayOf(InputFilterMinMax(1, result.surah?.verseCount ?: throw NullPointerException()))
        verseNoInput.setText("", TextView.BufferType.SPANNABLE)
        verseNoValidationText.visibility = View.GONE
        // The field is cleared first and the number is then appended, which leaves the cursor
        // after the digits.
        verseNoInput.append("" + result.number)

        // On focus the field is emptied so a new number can be typed, and the allowed range is
        // shown. On losing focus the fetched verse number is restored, so an unfinished edit does
        // not stay on screen.
        verseNoInput.setOnFocusChangeListener(android.view.View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                verseNoValidationText.visibility = View.VISIBLE
                verseNoValidationText.text = "* Antara 1 ~ " + (result.surah?.verseCount?: throw NullPointerException())
                verseNoInput.setText("", TextView.BufferType.SPANNABLE)
            } else {
                verseNoValidationText.visibility = View.GONE
                verseNoInput.setText("", TextView.BufferType.SPANNABLE)
                verseNoInput.append("" + result.number)
            }
        })

        verseNoInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Cancelling the pending timer means only the last edit in a burst reaches the
                // lookup.
                if (countDownTimerVerseNo != null) {
                    countDownTimerVerseNo?.cancel()
                }
                // Wait for typing to settle before looking up the verse
                countDownTimerVerseNo = object : CountDownTimer(500, 100) {

                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        try {
                            if (s.isNotEmpty()) {
                                // The text is also replaced by onFetched and by the focus
                                // listener, which fires this watcher as well. Requiring focus,
                                // plus non-empty text, keeps those programmatic changes from
                                // starting lookups.
                                if (verseNoInput.isFocused) {
                                    // Text that is not a number makes toInt throw. The catch below
                                    // swallows the error, and the current verse stays as it is.
                                    val verseNo = verseNoInput.text.toString().toInt()
                                    val verseCallback = object : OnFetchVerse {
                                        override fun onFetched(result: Verse) {
                                            // The id is compared first so that fetching the verse
                                            // that is already shown does not trigger another
                                            // update.
                                            if (currentVerseId != result.id) {
                                                currentVerseId = result.id
                                                update()
                                            }
                                        }
                                    }
                                    // Here result is the verse that was shown when this watcher
                                    // was attached, so the lookup uses that verse's surah id
                                    // together with the typed number.
                                    SqlRepo.GetVerseInSurah(verseCallback, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.surah?.id, verseNo)
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }
                }.start()
            }
        })


        juzukInput.clearFocus()
        juzukInput.setText("", TextView.BufferType.SPANNABLE)
        juzukValidationText.visibility = View.GONE
        juzukInput.append("" + result.juzNumber)
        // The juz number is limited to 1..30 and read at index juz - 1, so juz 30 reads
        // juzuks[29]. An index missing from a short table throws, and the catch in the timer
        // swallows it.
        juzukInput.filters = arrayOf(InputFilterMinMax(1, 30))

        juzukInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                juzukValidationText.visibility = View.VISIBLE
                juzukInput.setText("", TextView.BufferType.SPANNABLE)
            } else {
                juzukValidationText.visibility = View.GONE
                juzukInput.setText("", TextView.BufferType.SPANNABLE)
                juzukInput.append("" + result.juzNumber)
            }
        }
        juzukInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (countDownTimerJuzukNo != null) {
                    countDownTimerJuzukNo?.cancel()
                }
                countDownTimerJuzukNo = object : CountDownTimer(500, 100) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        try {
                            if (s.isNotEmpty()) {
                                if (juzukInput.isFocused) {
                                    val juz = juzukInput.text.toString().toInt()
                                    // Juz lookups use only the table loaded from assets, with no
                                    // database query. The juz entry's verseId becomes the verse to
                                    // fetch.
                                    val tempJuz = juzuks.get(juz - 1)
                                    if (currentVerseId != tempJuz.verseId) {
                                        currentVerseId = tempJuz.verseId
                                        update()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }
                }.start()
            }
        })


        pageInput.clearFocus()
        pageInput.setText("", TextView.BufferType.SPANNABLE)
        pageValidationText.visibility = View.GONE
        pageInput.append("" + result.pageNumber)
        // Pages are limited to 1..604, so page 604 reads pages[603]. An entry missing from a short
        // table throws, and that error is swallowed below.
        pageInput.setFilters(arrayOf(InputFilterMinMax(1, 604)))

        pageInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                pageValidationText.visibility = View.VISIBLE
                pageInput.setText("", TextView.BufferType.SPANNABLE)
            } else {
                pageValidationText.visibility = View.GONE
                pageInput.setText("", TextView.BufferType.SPANNABLE)
                pageInput.append("" + result.pageNumber)
            }
        }
        pageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (countDownTimerPageNo != null) {
                    countDownTimerPageNo?.cancel()
                }
                countDownTimerPageNo = object : CountDownTimer(500, 100) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        try {
                            if (s.isNotEmpty()) {
                                if (pageInput.isFocused) {
                                    val page = pageInput.text.toString().toInt()
                                    // As with juz, the page entry's verseId is taken directly, and
                                    // update runs only when it differs from currentVerseId.
                                    val tempPage = pages.get(page - 1)
                                    if (currentVerseId != tempPage.verseId) {
                                        currentVerseId = tempPage.verseId
                                        update()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }
                }.start()
            }
        })

    }

    /**
     * The fetch is queued on AsyncTask's parallel thread pool. Several quick updates can therefore
     * run at once, and their results may reach onFetched in the order the tasks finish.
     */
    fun update() {
        SqlRepo.GetVerseForDisplay(this, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentVerseId)
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * null if opening or reading throws an IOException.
     */
    private fun loadJuzukJSONFromAsset(): String? {
        var json: String? = null
        try {
            val input: InputStream = activity.assets.open("juzuks_data.json")
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    /**
     * Loads pages_data.json the same way as the juz table, with the same null result on
     * IOException.
     */
    private fun loadPageJSONFromAsset(): String? {
        var json: String? = null
        try {
            val input: InputStream = activity.assets.open("pages_data.json")
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    /**
     * Hides the soft keyboard attached to the window that holds view. The flag value 0 sets no
     * extra hide conditions.
     */
    private fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        /**
         * Creates the dialog, allows it to be cancelled and shows it through the activity's
         * framework fragment manager with no tag. The fields are filled only after show leads to
         * onCreateDialog and the first fetch returns.
         */
        fun open(activity: Activity): QuranSearchDialog {
            val dialog = QuranSearchDialog()
            dialog.isCancelable = true
            dialog.show(activity.fragmentManager, null)

            return dialog
        }
    }
}
