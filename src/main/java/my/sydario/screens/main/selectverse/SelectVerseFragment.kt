/*
 * Shows the current verse with its translation and lets the user jump elsewhere by surah, verse
 * number, page number or juzuk number. update() copies CurrentData.verseId into currentVerseId and
 * starts SqlRepo.GetVerseForDisplay with this fragment as listener. onFetched then saves the verse
 * into CurrentData and refills every field. Each number field waits 500 ms after typing, maps the
 * entry to a verse id (a database lookup for verses, the pages and juzuks lists from JSON assets
 * otherwise), writes it to CurrentData.verseId, reloads and posts UpdateCurrentData. EventBus
 * events for login, logout, theme and current-data changes redraw the toolbar or refetch the
 * verse.
 */
package my.sydario.screens.main.selectverse

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.textfield.TextInputEditText

import java.io.IOException

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Juzuk
import my.sydario.models.Page
import my.sydario.models.Surah
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.surah.SurahsActivity
import my.sydario.widgets.InputFilterMinMax
import my.sydario.widgets.dialog.SurahDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException

/**
 * Implements OnFetchVerse so that update() can pass the fragment itself to GetVerseForDisplay and
 * receive the loaded verse in onFetched.
 */
class SelectVerseFragment : Fragment(), OnFetchVerse {

    companion object {
        fun newInstance() = SelectVerseFragment()
    }

    /**
     * Verse id of the last fetch request, copied from CurrentData.verseId in update(). Handlers
     * compare it with CurrentData.verseId and refetch only when the two differ.
     */
    private var currentVerseId = CurrentData.verseId
    /**
     * Filled in onViewCreated from pages_data.json in file order. The page field's watcher reads
     * element n-1 for page n and takes its verseId.
     */
    val pages = arrayListOf<Page>()
    /**
     * Same scheme as pages, filled from juzuks_data.json and read by the juzuk field's watcher.
     */
    val juzuks = arrayListOf<Juzuk>()
    /**
     * One pending debounce timer per number field. Each keystroke cancels the held timer before
     * starting a new one, so only the last edit within 500 ms leads to a lookup.
     */
    private var countDownTimerVerseNo: CountDownTimer? = null
    private var countDownTimerPageNo: CountDownTimer? = null
    private var countDownTimerJuzukNo: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_select_verse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Both toolbar icons open the drawer; updateNavBar decides which one is visible.
        view!!.findViewById<ImageView>(R.id.toolbarMenu).apply {
            setOnClickListener {
                EventBus.getDefault().post(AppEvents.OpenDrawerLayout())
            }
        }
        view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).apply {
            setOnClickListener {
                EventBus.getDefault().post(AppEvents.OpenDrawerLayout())
            }
        }

        view!!.findViewById<ImageView>(R.id.navigationButton).apply {
            setOnClickListener {
                EventBus.getDefault().post(AppEvents.OpenNavigationFragment())
            }
        }
        // The click listener set above stays attached, but the button starts hidden.
        view!!.findViewById<ImageView>(R.id.navigationButton).apply {
            visibility = View.GONE
        }

        updateNavBar()

        // Verse text is drawn with a font bundled in the assets folder.
        activity!!.let {
            val font = Typeface.createFromAsset(it.assets, "fonts/me_quran.ttf")

            view!!.findViewById<TextView>(R.id.verseText).apply {
                typeface = font
            }
        }

        // A JSONException stops parsing and is ignored, so the list keeps whatever entries were
        // added before the failing one.
        try {
            var jsonDataStringPages = loadPageJSONFromAsset()
            var jsonArray = JSONArray(jsonDataStringPages)
            for (i in 0 until jsonArray.length()) {
                val page = Page(jsonArray.getJSONObject(i))
                pages.add(page)
            }
        } catch (e: JSONException) {
        }

        try {
            var jsonDataStringJuzuks = loadJuzukJSONFromAsset()
            var jsonArray = JSONArray(jsonDataStringJuzuks)
            for (i in 0 until jsonArray.length()) {
                val juzuk = Juzuk(jsonArray.getJSONObject(i))
                juzuks.add(juzuk)
            }
        } catch (e: JSONException) {
        }

        // Tapping the verse card or the Go button offers the same choice between the surah list
        // and the page list.
        view!!.findViewById<LinearLayout>(R.id.verseBackground).apply{
            setOnClickListener {
                openVerse()
            }
        }
        view!!.findViewById<Button>(R.id.goButton).apply{
            setOnClickListener {
                openVerse()
            }
        }

        // Starts the first fetch; the number fields below are filled only once onFetched runs.
        update()
    }

    /**
     * The negative button opens SurahsActivity and the positive one opens PagesActivity;
     * dismissing the dialog does nothing.
     */
    private fun openVerse() {
        AlertDialog.Builder(activity)
            .setTitle(getString(R.string.verse_dialog_title))
            .setNegativeButton(getString(R.string.verse_dialog_verse)) { dialog, which ->
                activity!!.let {
                    SurahsActivity.open(it)
                }
            }
            .setPositiveButton(getString(R.string.verse_dialog_page)) { dialog, which ->
                activity!!.let {
                    PagesActivity.open(it)
                }
            }
            .create().show()
    }

    override fun onDestroy() {
        // Unregistering here rather than when the view is destroyed means events can still arrive
        // after the view is gone, which is why updateNavBar and onFetched check for a missing
        // view.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun update() {
        // Copying the id before the request starts lets later comparisons with CurrentData.verseId
        // recognise a change this fragment has already asked for.
        currentVerseId = CurrentData.verseId
        // The verse id is the task's argument, and the result comes back through this fragment's
        // onFetched.
        SqlRepo.GetVerseForDisplay(this@SelectVerseFragment, activity!!).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, currentVerseId)
    }

    private fun updateNavBar() {
        // Login events can come while the view is gone; onViewCreated draws the bar again.
        if (view == null) return
        // Anonymous users see the plain menu icon. Signed-in users see their profile picture, with
        // a letter image built from the user name as the placeholder while it loads.
        if (HafizSettings.isAnonymousUser) {
            view!!.findViewById<ImageView>(R.id.toolbarMenu).apply {
                visibility = View.VISIBLE
            }
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).apply {
                visibility = View.GONE
            }
        } else {
            view!!.findViewById<ImageView>(R.id.toolbarMenu).apply {
                visibility = View.GONE
            }
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).apply {
                visibility = View.VISIBLE

                val uri = Uri.parse(HafizSettings.profilePicture)
                view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).setImageURI(uri, null)

                hierarchy.setPlaceholderImage(ImageUtils.createLetterImage(activity, HafizSettings.hafizUserName))
            }
        }
    }

    override fun onFetched(fetchedVerse: Verse) {
        // Saved to CurrentData before the view check, so shared state follows the fetch even when
        // the fragment has no view to fill.
        CurrentData.updateVerse(fetchedVerse)

        // Stops here when the view is gone or lacks the verse card, because everything below
        // writes into views.
        if (view?.findViewById<LinearLayout>(R.id.verseBackground) == null) {
            return
        }

        // Colours come from CurrentData, so a refetch after UpdateAppTheme repaints the card and
        // translation with the current theme.
        view!!.findViewById<LinearLayout>(R.id.verseBackground).setBackgroundColor(CurrentData.backgroundPageColor)
        view!!.findViewById<TextView>(R.id.verseText).setText(fetchedVerse.spannable, TextView.BufferType.SPANNABLE)
        // For verse 5 this reads "5. " followed by the translation.
        view!!.findViewById<TextView>(R.id.verseMaksud).text = "${fetchedVerse.number}. ${fetchedVerse.translation}"
        view!!.findViewById<TextView>(R.id.verseMaksud).setTextColor(CurrentData.fontMaksudColor)

        view!!.findViewById<TextInputEditText>(R.id.surahName).setText("", TextView.BufferType.SPANNABLE)
        // Clearing first and then appending replaces the old label with "id.name", for example
        // "2." followed by the display name of surah 2.
        view!!.findViewById<TextInputEditText>(R.id.surahName).append("${fetchedVerse.surah?.id}." + "${fetchedVerse.surah?.nameDisplay}")

        // The surah is picked from SurahDialog. A pick with a firstVerseId jumps to that verse.
        // This fragment's own UpdateCurrentData handler then skips the posted event, because
        // update() has already copied the new id into currentVerseId.
        view!!.findViewById<View>(R.id.surahNameTopLayer).setOnClickListener {
            SurahDialog.open(activity!!, object: SurahDialog.Listener {
                override fun onSelectSurah(surah: Surah?) {
                    if (surah?.firstVerseId != null) {
                        CurrentData.verseId = surah?.firstVerseId!!
                        update()
                        EventBus.getDefault().post(AppEvents.UpdateCurrentData())
                    }
                }
            })
        }

        // Hides the soft keyboard after each reload, so a finished entry does not leave it open.
        if (view != null) hideKeyboardFrom(activity!!, view!!)
        view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).clearFocus()
        // The filter's upper bound is the fetched surah's verse count; the !! throws if the verse
        // has no surah or the surah has no verseCount.
        view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).filters = arrayOf<InputFilter>(InputFilterMinMax(1, fetchedVerse.surah?.verseCount!!))
        view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).setText("", TextView.BufferType.SPANNABLE)
        view!!.findViewById<TextView>(R.id.surahVerseNoHint).visibility = View.GONE
        view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).append(fetchedVerse.number.toString())

        // Gaining focus clears the field and shows the allowed range, for example "* Antara 1 ~ 7"
        // when verseCount is 7. Losing focus puts back the number of the verse this listener was
        // created for.
        view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.findViewById<TextView>(R.id.surahVerseNoHint).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.surahVerseNoHint).text = "* Antara 1 ~ ${fetchedVerse.surah?.verseCount!!}"
                view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).setText("", TextView.BufferType.SPANNABLE)
            } else {
                view!!.findViewById<TextView>(R.id.surahVerseNoHint).visibility = View.GONE
                view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).setText("", TextView.BufferType.SPANNABLE)
                view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).append(fetchedVerse.number.toString())
            }
        }

        // Input is debounced: the lookup runs only once typing has paused
        view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                countDownTimerVerseNo?.cancel()
                // onFinish fires 500 ms after the last edit; the 100 ms ticks do nothing.
                countDownTimerVerseNo = object : CountDownTimer(500, 100) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        try {
                            // Empty text, as left by the focus listener, starts no lookup. Nor
                            // does an edit made while the field is unfocused, such as the restore
                            // on blur. A number that fails toInt is dropped by the catch.
                            if (s != null && s.length > 0) {
                                if (view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).isFocused) {
                                    var verseNumber = view!!.findViewById<TextInputEditText>(R.id.surahVerseNo).text.toString().toInt()
                                    // Looks up the verse by surah id and number. Its callback
                                    // compares the result with currentVerseId, so entering the
                                    // verse already shown neither refetches nor posts an event.
                                    SqlRepo.GetVerseInSurah(object : OnFetchVerse {
                                        override fun onFetched(result: Verse) {
                                            CurrentData.verseId = result.id
                                            if (currentVerseId != CurrentData.verseId) {
                                                update()
                                                EventBus.getDefault().post(AppEvents.UpdateCurrentData())
                                            }
                                        }
                                    }, activity!!).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, fetchedVerse.surah?.id, verseNumber)
                                }
                            }
                        } catch (e:Exception) {
                        }
                    }
                }.start()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })



        view!!.findViewById<TextInputEditText>(R.id.pageNo).clearFocus()
        view!!.findViewById<TextInputEditText>(R.id.pageNo).setText("", TextView.BufferType.SPANNABLE)
        // The hint appears only while the field has focus; when unfocused, the field shows the
        // fetched verse's page number.
        view!!.findViewById<TextView>(R.id.pageNoHint).visibility = View.GONE
        view!!.findViewById<TextInputEditText>(R.id.pageNo).append(fetchedVerse.pageNumber.toString())
        // Page entries are limited by InputFilterMinMax with bounds 1 and 604.
        view!!.findViewById<TextInputEditText>(R.id.pageNo).filters = arrayOf<InputFilter>(InputFilterMinMax(1, 604))
        // Same focus behaviour as the verse field, except that the hint text comes from the layout
        // and losing focus restores fetchedVerse.pageNumber.
        view!!.findViewById<TextInputEditText>(R.id.pageNo).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.findViewById<TextView>(R.id.pageNoHint).visibility = View.VISIBLE
                view!!.findViewById<TextInputEditText>(R.id.pageNo).setText("", TextView.BufferType.SPANNABLE)
            } else {
                view!!.findViewById<TextView>(R.id.pageNoHint).visibility = View.GONE
                view!!.findViewById<TextInputEditText>(R.id.pageNo).setText("", TextView.BufferType.SPANNABLE)
                view!!.findViewById<TextInputEditText>(R.id.pageNo).append(fetchedVerse.pageNumber.toString())
            }
        }

        view!!.findViewById<TextInputEditText>(R.id.pageNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                countDownTimerPageNo?.cancel()
                countDownTimerPageNo = object : CountDownTimer(500, 100) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        try {
                            if (s != null && s.length > 0) {
                                if (view!!.findViewById<TextInputEditText>(R.id.pageNo).isFocused) {
                                    var pageNumber = view!!.findViewById<TextInputEditText>(R.id.pageNo).text.toString().toInt()
                                    // Page n maps to pages[n - 1], so typing 12 reads the twelfth
                                    // entry. An index past the loaded list throws and is ignored
                                    // by the catch, which leaves the current verse in place.
                                    pages[pageNumber-1].let {
                                        CurrentData.verseId = it?.verseId!!
                                        if (currentVerseId != CurrentData.verseId) {
                                            update()
                                            EventBus.getDefault().post(AppEvents.UpdateCurrentData())
                                        }
                                    }
                                }
                            }
                        } catch (e:Exception) {
                        }
                    }
                }.start()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        view!!.findViewById<TextInputEditText>(R.id.juzukNo).clearFocus()
        view!!.findViewById<TextInputEditText>(R.id.juzukNo).setText("", TextView.BufferType.SPANNABLE)
        view!!.findViewById<TextView>(R.id.juzukNoHint).visibility = View.GONE
        view!!.findViewById<TextInputEditText>(R.id.juzukNo).append(fetchedVerse.juzNumber.toString())
        // Juzuk entries are limited by InputFilterMinMax with bounds 1 and 30.
        view!!.findViewById<TextInputEditText>(R.id.juzukNo).filters = arrayOf<InputFilter>(InputFilterMinMax(1, 30))
        // Same focus behaviour as the page field; losing focus restores fetchedVerse.juzNumber.
        view!!.findViewById<TextInputEditText>(R.id.juzukNo).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.findViewById<TextView>(R.id.juzukNoHint).visibility = View.VISIBLE
                view!!.findViewById<TextInputEditText>(R.id.juzukNo).setText("", TextView.BufferType.SPANNABLE)
            } else {
                view!!.findViewById<TextView>(R.id.juzukNoHint).visibility = View.GONE
                view!!.findViewById<TextInputEditText>(R.id.juzukNo).setText("", TextView.BufferType.SPANNABLE)
                view!!.findViewById<TextInputEditText>(R.id.juzukNo).append(fetchedVerse.juzNumber.toString())
            }
        }

        view!!.findViewById<TextInputEditText>(R.id.juzukNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                countDownTimerJuzukNo?.cancel()
                countDownTimerJuzukNo = object : CountDownTimer(500, 100) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        try {
                            if (s != null && s.length > 0) {
                                if (view!!.findViewById<TextInputEditText>(R.id.juzukNo).isFocused) {
                                    var juzukNumber = view!!.findViewById<TextInputEditText>(R.id.juzukNo).text.toString().toInt()
                                    // Juzuk n reads juzuks[n - 1], so typing 3 reads the third
                                    // entry. The same id comparison as for pages decides whether
                                    // to reload and post UpdateCurrentData.
                                    juzuks[juzukNumber-1].let {
                                        CurrentData.verseId = it?.verseId!!
                                        if (currentVerseId != CurrentData.verseId) {
                                            update()
                                            EventBus.getDefault().post(AppEvents.UpdateCurrentData())
                                        }
                                    }
                                }
                            }
                        } catch (e:Exception) {
                        }
                    }
                }.start()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Reads the whole asset with one read into a buffer sized by available() and decodes it with
     * the platform default charset. On IOException the stack trace is printed and null is
     * returned.
     */
    private fun loadJuzukJSONFromAsset(): String? {
        var json: String? = null
        try {
            val inputStream = activity!!.assets.open("juzuks_data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()

            json = String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return json
    }

    /**
     * Same reading steps as loadJuzukJSONFromAsset, applied to pages_data.json.
     */
    private fun loadPageJSONFromAsset(): String? {
        var json: String? = null
        try {
            val inputStream = activity!!.assets.open("pages_data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()

            json = String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return json
    }

    /**
     * Asks the input method manager to hide the soft keyboard for the window that holds the given
     * view.
     */
    private fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Login and logout only change which toolbar icon shows, so they redraw the bar without
     * refetching the verse.
     */
    @Subscribe
    fun onEventMainThread(event: AppEvents.LoggedIn) {
        updateNavBar()
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.LoggedOut) {
        updateNavBar()
    }

    /**
     * Refetches unconditionally, so onFetched reapplies CurrentData's background and translation
     * colours after a theme change.
     */
    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateAppTheme) {
        update()
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateCurrentData) {
        if (currentVerseId != CurrentData.verseId) {
            update()
        }
    }
}
