/*
 * Shows a bottom sheet of actions for one verse. show() puts the verse id in the arguments and
 * sets the listener field, then onViewCreated starts a background fetch of that verse while wiring
 * play and translation right away. Bookmark, share and note are made visible and wired only once
 * the Verse arrives, since their callbacks need it. Every button forwards to the Listener and then
 * dismisses the sheet. The listener lives only in a field, so a fragment recreated by the system
 * has none and its buttons just dismiss.
 */
package my.sydario.screens.page

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import my.sydario.R
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo

class SelectVerseDialog : BottomSheetDialogFragment() {
    interface Listener {
        fun viewNote(verse: Verse)
        fun shareVerse(verse: Verse)
        fun playVerse()
        fun openBookmark(verse: Verse)
        fun openTranslation()
    }

    /**
     * Set by show() before the sheet appears; each click uses a null-safe call, so a missing
     * listener only skips the callback.
     */
    var listener: SelectVerseDialog.Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_page_verse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was built without arguments, so create it through show().
        val verseId = arguments!!.getInt(PARAM_VERSE_ID)

        // The fetch gets the activity as an argument, so it starts only while the fragment is
        // attached.
        if (activity != null) {
            SqlRepo.GetVerse(object : OnFetchVerse {
                override fun onFetched(result: Verse) {
                    // For a surah whose nameDisplay is "X" and verse number 5, the title reads "X,
                    // Ayat 5".
                    view!!.findViewById<TextView>(R.id.dialogTitle).text = "${result.surah?.nameDisplay}, Ayat ${result.number}"
                    view!!.findViewById<LinearLayout>(R.id.buttonBookmark).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.shareVerse).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.viewNote).visibility = View.VISIBLE

                    view!!.findViewById<LinearLayout>(R.id.buttonBookmark).setOnClickListener {
                        listener?.openBookmark(result)
                        closeSheet()
                    }

                    view!!.findViewById<LinearLayout>(R.id.shareVerse).setOnClickListener {
                        listener?.shareVerse(result)
                        closeSheet()
                    }

                    view!!.findViewById<LinearLayout>(R.id.viewNote).setOnClickListener {
                        listener?.viewNote(result)
                        closeSheet()
                    }
                }
            }, activity!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verseId)
        }

        view.findViewById<LinearLayout>(R.id.buttonPlay).setOnClickListener {
            listener?.playVerse()
            closeSheet()
        }

        view.findViewById<LinearLayout>(R.id.openTranslation).setOnClickListener {
            listener?.openTranslation()
            closeSheet()
        }
    }

    /**
     * Dismisses only when a dialog exists and is showing, so a click after the sheet has closed
     * does nothing.
     */
    private fun closeSheet() {
        dialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }

    companion object {
        private const val PARAM_VERSE_ID = "verse_id"

        /**
         * The activity must be an AppCompatActivity or the cast throws; the returned dialog is
         * already showing.
         */
        fun show(activity: Activity, verseId: Int, listener: SelectVerseDialog.Listener): SelectVerseDialog {
            val dialog = SelectVerseDialog()

            val args = Bundle()
            args.putInt(PARAM_VERSE_ID, verseId)
            dialog.arguments = args
            dialog.listener = listener
            dialog.show((activity as AppCompatActivity).supportFragmentManager, null)
            return dialog
        }
    }
}
