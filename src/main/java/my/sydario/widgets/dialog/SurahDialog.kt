/*
 * Shows a cancelable dialog with a searchable list of surahs and hands the tapped surah to a
 * listener. Creating the dialog starts an asynchronous fetch on the thread pool, and its onFetched
 * callback fills both the full list and the filtered list that backs the adapter. Each query
 * change rebuilds the filtered list from the full list and refreshes the adapter. Scrolling clears
 * the search focus, and tapping a row, when a listener is set, dismisses the dialog and then calls
 * the listener.
 */
package my.sydario.widgets.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import java.util.Locale

import my.sydario.R
import my.sydario.Utils.isValid
import my.sydario.listeners.OnFetchSurahs
import my.sydario.models.Surah
import my.sydario.networking.SqlRepo

class SurahDialog : DialogFragment(), Comparator<Surah>, SearchView.OnQueryTextListener, AbsListView.OnScrollListener, OnFetchSurahs {
    /**
     * Holds every fetched surah and is only appended to, so each search can start again from the
     * complete set.
     */
    private var mSurahs = ArrayList<Surah>()
    /**
     * This same instance is handed to the adapter, so it is changed in place with clear and add
     * rather than reassigned.
     */
    private val mFilteredSurahs = ArrayList<Surah>()

    private var mAdapter: SurahAdapter? = null
    private var mSearchView: SearchView? = null

    interface Listener {
        fun onSelectSurah(surah: Surah?)
    }

    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_surah, null)
        val dialog = super.onCreateDialog(savedInstanceState)

        // Get components
        val listView = view.findViewById<ListView>(R.id.list_view)
        mSearchView = view.findViewById(R.id.search_view)

        // Fetch all surahs
        SqlRepo.GetSurahs(this, activity!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0)

        // Init list view
        mAdapter = SurahAdapter(activity!!, mFilteredSurahs)
        // The list starts empty, because mFilteredSurahs has no items until onFetched runs.
        listView.setOnScrollListener(this)
        listView.adapter = mAdapter

        // Init search view
        mSearchView?.setOnQueryTextListener(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    /**
     * Appends to both lists, so a second call with the same result would show every surah twice.
     */
    override fun onFetched(result: ArrayList<Surah>) {
        mSurahs.addAll(result)
        mFilteredSurahs.addAll(result)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
        // Hide soft keyboard
        if (scrollState > 0) {
            mSearchView?.clearFocus()
        }
    }

    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

    override fun onQueryTextSubmit(s: String): Boolean {
        return false
    }

    override fun onQueryTextChange(s: String): Boolean {
        // Trim removes leading and trailing characters up to a space, so "  12 " is searched as
        // "12".
        startSearch(s.trim { it <= ' ' })
        return false
    }

    override fun compare(surahA: Surah, surahB: Surah): Int {
        return surahA.name.compareTo(surahB.name)
    }

    inner class SurahAdapter(context: Context, surahs: ArrayList<Surah>) : ArrayAdapter<Surah>(context, 0, surahs) {

        /**
         * Caches the two text views so a recycled row skips findViewById.
         */
        inner class ViewHolder(internal var backgroundView: View) {
            val titleTextView: TextView = backgroundView.findViewById(R.id.text_title)
            val titleTextDetails: TextView = backgroundView.findViewById(R.id.text_details)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Get item by position
            val surah = getItem(position)

            // Check if an existing view is being reused, otherwise inflate the view
            val viewHolder: ViewHolder
            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_surah, parent, false)

                viewHolder = ViewHolder(view)

                // Storing the holder in the tag lets the else branch recover it when convertView
                // is reused.
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }

            // Bind item data
            viewHolder.titleTextView.text = surah?.name
            // For a surah with id 2 this reads "2. " followed by nameDisplay.
            viewHolder.titleTextDetails.text = "${surah?.id}. ${surah?.nameDisplay}"

            // Set fonts
            viewHolder.titleTextDetails.typeface = Typeface.createFromAsset(activity!!.assets, "fonts/me_quran.ttf")

            // Set again on every bind so a recycled row reports its current surah; with no
            // listener a tap does nothing and the dialog stays open.
            viewHolder.backgroundView.setOnClickListener {
                listener?.let { listener ->
                    dialog?.let {
                        if (it.isShowing) {
                            // The dialog is dismissed before the callback runs.
                            it.dismiss()
                        }
                    }

                    listener.onSelectSurah(surah)
                }
            }

            return view
        }
    }

    /**
     * Lowercases the keyword and tests the name under the English and default locales, then
     * nameTrans, then the id digits. For example, "1" matches ids 1, 10 to 19, 21 and so on. When
     * isValid rejects the keyword, the whole list is shown again.
     */
    private fun startSearch(keyword: String) {
        val searchKeyword = keyword.toLowerCase()

        mFilteredSurahs.clear()

        if (searchKeyword.isValid()) {
            for (surah in mSurahs) {
                // Each surah is added at most once
                if (surah.name.toLowerCase(Locale.ENGLISH).contains(searchKeyword.toLowerCase())) {
                    mFilteredSurahs.add(surah)
                } else if (surah.name.toLowerCase().contains(searchKeyword)) {
                    mFilteredSurahs.add(surah)
                } else if (surah.nameTrans.toLowerCase().contains(searchKeyword)) {
                    mFilteredSurahs.add(surah)
                } else if (surah.id.toString().contains(searchKeyword)) {
                    mFilteredSurahs.add(surah)
                }
            }
        } else {
            mFilteredSurahs.addAll(mSurahs)
        }

        mAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // Clear the dismiss message of a retained dialog
        if (dialog != null && retainInstance) {
            // On a retained dialog, removes the dismiss message so it is not sent when the view is
            // destroyed.
            dialog.setDismissMessage(null)
        }

        super.onDestroyView()
    }

    companion object {

        /**
         * The listener is set before show, so rows can report taps as soon as they appear; the
         * caller gets the same instance back.
         */
        fun open(activity: Activity, listener: Listener): SurahDialog {
            val dialog = SurahDialog()
            dialog.isCancelable = true
            dialog.listener = listener
            dialog.show(activity.fragmentManager, null)

            return dialog
        }
    }
}
