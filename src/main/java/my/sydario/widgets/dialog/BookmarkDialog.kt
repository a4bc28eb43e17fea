/*
 * A bottom sheet that lets the user assign a verse, or a whole page, to a bookmark keyword. show()
 * creates the sheet with the verse data as arguments and a listener held in a field. onViewCreated
 * lists the stored bookmark ids as keyword chips and draws a coloured icon for each unlocked
 * bookmark that matches. While keyword slots remain, it also offers a dialog to add a new keyword.
 * Both the add path and the close button report CurrentData.selectedBookmarkId to the listener and
 * then dismiss the sheet through closeSheet.
 */
package my.sydario.widgets.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.nex3z.flowlayout.FlowLayout
import java.util.Locale
import my.sydario.R
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.CurrentData
import my.sydario.Utils.bookmarkColor
import my.sydario.Utils.capitalizeWords
import my.sydario.Utils.isValid
import my.sydario.Utils.toPx
import my.sydario.Utils.UserSettings
import my.sydario.adapters.KeywordsAdapter
import my.sydario.models.TopKeyword
import my.sydario.models.Verse

class BookmarkDialog : BottomSheetDialogFragment() {

    /**
     * These are the chips given to the adapter. The field outlives a view rebuild of the retained
     * fragment, which is why it is cleared before refilling.
     */
    private val topKeywords: ArrayList<TopKeyword> = ArrayList()
    private var adapter: KeywordsAdapter? = null
    private var listener: Listener? = null

    companion object {
        /**
         * The verse data goes into arguments. The listener is held only in a field, which a
         * configuration change keeps because the fragment is retained; a fragment restored after
         * its process ended has a null listener and the ?. calls do nothing. The cast throws
         * unless the activity is an AppCompatActivity.
         */
        fun show(activity: Activity, verse: Verse, listener: Listener, fromPage: Boolean = false): BookmarkDialog {
            val dialog = BookmarkDialog()
            val bundle = Bundle().apply {
                putInt("verse_id", verse.id)
                putInt("page_number", verse.pageNumber)
                putBoolean("from_page", fromPage)
            }
            dialog.arguments = bundle
            dialog.listener = listener
            dialog.retainInstance = true
            dialog.show((activity as AppCompatActivity).supportFragmentManager, null)
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These reads throw if the fragment has no arguments, so the sheet must be created through
        // show().
        val verseId = arguments!!.getInt("verse_id")
        val pageNumber = arguments!!.getInt("page_number")
        val fromPage = arguments!!.getBoolean("from_page")
        // Initialize ChipsLayoutManager, RecycleView & Adapter
        val chipsLayoutManager = ChipsLayoutManager.newBuilder(activity).build()
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycleView)
        recyclerView.layoutManager = chipsLayoutManager
        adapter = KeywordsAdapter(activity!!)
        recyclerView.adapter = adapter
        val bookmarkedIds = UserSettings.bookmarkedIds.split(",")
        // A retained sheet makes its view again, so the keywords are listed anew.
        topKeywords.clear()
        // An id that passes isValid becomes a chip with that id and a label where underscores
        // become spaces, passed through capitalizeWords. Any other id, such as an empty one,
        // becomes the daily entry with an empty id.
        bookmarkedIds.forEach {
            if (it.isValid()) {
                topKeywords.add(TopKeyword(it, it.replace("_", " ").capitalizeWords()))
            } else {
                topKeywords.add(TopKeyword("", getString(R.string.bookmark_dialog_daily)))
            }
        }
        val bookmarks = BookmarkUtils.getBookmarks()
        if (bookmarks != null && bookmarks.isNotEmpty()) {
            // The loop walks the stored bookmarks from last to first, so icons are added to the
            // flow layout in that reverse order.
            bookmarks.reversed().forEach {
                var isMatch = it.verseId == verseId
                // When the sheet is opened from a page, bookmarks match by page number instead of
                // by verse id.
                if (fromPage) {
                    isMatch = it.pageNumber == pageNumber
                }
                if (isMatch && !it.isLock) {
                    val layout = View.inflate(activity, R.layout.bookmark_icon, null) as RelativeLayout
                    val bg = layout.findViewById<ImageView>(R.id.background)
                    // The colour key is the bookmark's 1-based position in the bookmarked-id list.
                    // For example, the first id gives "1", and an id missing from the list gives
                    // indexOf -1 and so "0".
                    val colorInt =
                        bookmarkColor((bookmarkedIds.indexOf(it.id) + 1).toString())
                    bg.setColorFilter(colorInt)
                    requireView().findViewById<FlowLayout>(R.id.chipsBoxLayout).addView(layout)
                }
            }
        }
        adapter?.addKeywords(topKeywords)
        // The add-keyword button appears only while BookmarkUtils reports free slots.
        if (BookmarkUtils.leftCount > 0) {
            adapter?.addMoreKeywordButton(View.OnClickListener {
                // Show KeyWord Add Dialogue
                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle(R.string.bookmark_dialog_add_keyword_title)

                // Set up the input
                val input = EditText(activity)
                val padding = 24.toPx(activity!!)
                input.setPadding(padding, padding, padding, 14.toPx(activity!!))
                input.filters =
                    arrayOf<InputFilter>(
                        InputFilter { source, start, end, dest, dstart, dend ->
                            if (source == "") { // for backspace
                                return@InputFilter source
                            }
                            if (source.toString().matches(Regex("[a-zA-Z0-9 ]+"))) {
                                return@InputFilter source
                            }
                            ""
                        }
                    )
                dialog.setView(input)

                // Set up the buttons
                dialog.setPositiveButton(
                    getString(R.string.bookmark_dialog_add_keyword_action_positive)
                ) { _, _ ->
                    val finalString = input.text.toString().lowercase(Locale.getDefault()).replace(" ", "_")
                    if (!finalString.isValid()) return@setPositiveButton
                    // If the id cannot be added, the dialog just closes, leaving the selection and
                    // the sheet unchanged.
                    if (!BookmarkUtils.addBookmarkId(finalString)) return@setPositiveButton
                    // The button is removed once the new id has used the last slot, so no further
                    // keywords can be started.
                    if (BookmarkUtils.leftCount <= 0) {
                        adapter?.removeMoreKeywordButton()
                    }
                    CurrentData.selectedBookmarkId = finalString
                    listener?.onBookmarked(CurrentData.selectedBookmarkId)
                    closeSheet()

                }
                dialog.setNegativeButton(
                    getString(R.string.bookmark_dialog_add_keyword_action_negative), null
                )

                dialog.show()
                input.requestFocus()
            })
        }
        // Setup Bookmark Close Button
        requireView().findViewById<TextView>(R.id.bookmarkButton).setOnClickListener { view ->
            listener?.onBookmarked(CurrentData.selectedBookmarkId)
            closeSheet()
        }
    }

    /**
     * The dialog is null before it is created or after it is destroyed, and dismiss is only called
     * while it is showing, so repeated calls do nothing.
     */
    fun closeSheet() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    interface Listener {
        fun onBookmarked(id: String)
    }
}
