/*
 * Renders one bookmark as a full-width row in an Epoxy list and wires its taps to the reading
 * screens. bind fills the date, time and text, picks the icon and tint from the recent, lock and
 * type flags, then attaches two handlers. Tapping the row opens the verse; the edit button opens a
 * popup to jump to the verse or page view or to delete the bookmark. Every navigation path first
 * stores the Verse in CurrentData with updateVerse before opening SurahsActivity or PagesActivity.
 * Verses are loaded by SqlRepo.GetVerse on the thread pool executor, and the screen opens from its
 * callback.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.app.AlertDialog
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.airbnb.epoxy.EpoxyModelWithHolder

import java.text.SimpleDateFormat

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.Utils.bookmarkColor
import my.sydario.Utils.isValid
import my.sydario.controllers.FeedController
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Bookmark
import my.sydario.models.BookmarkType
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.surah.SurahsActivity

abstract class BookmarkViewModel(private val activity: Activity,
                                 val bookmark: Bookmark,
                                 val parentController: FeedController) : EpoxyModelWithHolder<BookmarkViewModel.ViewHolder>() {

    /**
     * Each model keeps its own formatter instances. The time pattern is 12-hour with an AM/PM
     * marker, so 14:05 shows as "02:05 PM".
     */
    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
    val timeFormat = SimpleDateFormat("hh:mm a")

    /**
     * Used directly on a row tap when non-null; nothing in this class assigns it, so otherwise
     * each tap fetches the verse again by bookmark.verseId.
     */
    var verse: Verse? = null

    override fun bind(holder: ViewHolder) {
        holder.date.text = dateFormat.format(bookmark.bookmarkAt)
        holder.time.text = timeFormat.format(bookmark.bookmarkAt)

        holder.title.text = bookmark.title
        holder.description.text = bookmark.description

        // Recent entries get the extra top spacing and the recent icon. The edit button is
        // INVISIBLE rather than GONE, so it still takes up its space in the row.
        if (bookmark.isRecent) {
            holder.topSpacing.visibility = View.VISIBLE
            holder.buttonEdit.visibility = View.INVISIBLE
            holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_recent))
        } else {
            holder.topSpacing.visibility = View.GONE
            holder.buttonEdit.visibility = View.VISIBLE

            // Only non-recent bookmarks get a type-specific icon: VERSE shows ic_page and PAGE
            // shows ic_read.
            when (bookmark.type) {
                BookmarkType.VERSE -> {
                    holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_page))
                }
                BookmarkType.PAGE -> {
                    holder.bookmarkImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_read))
                }
            }
        }

        // A locked bookmark is tinted red whatever its type or recent state, so the colour
        // branches below apply only to unlocked ones.
        if (bookmark.isLock) {
            holder.bookmarkImage.setColorFilter(AppApplication.context.resources.getColor(R.color.red))
        } else {
            if (!bookmark.isRecent && UserSettings.bookmarkedAyats.isValid()) {
                // Colour is picked from the bookmark's position in the stored id list
                val index = UserSettings.bookmarkedIds.split(",").indexOf(bookmark.id)
                // With stored ids "5,9,12" and bookmark id "9", index is 1 and the colour key is
                // "2"; an id not in the list gives index -1 and key "0".
                holder.bookmarkImage.setColorFilter(bookmarkColor((index + 1).toString()))
            } else {
                // Recent bookmarks, and any bookmark when bookmarkedAyats is not valid, fall back
                // to the gray tint.
                holder.bookmarkImage.setColorFilter(AppApplication.context.resources.getColor(R.color.text_gray))
            }
        }

        holder.background.setOnClickListener {
            if (verse != null) {
                openToRead(verse!!, holder)
            } else {
                SqlRepo.GetVerse(object : OnFetchVerse {
                    override fun onFetched(result: Verse) {
                        openToRead(result, holder)
                    }
                }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookmark.verseId)
            }
        }

        holder.buttonEdit.setOnClickListener {
            val menu = PopupMenu(activity, holder.buttonEdit)

            // The menu resource is chosen by type: VERSE inflates menu_popup_page and PAGE
            // inflates menu_popup_verse.
            when (bookmark.type) {
                BookmarkType.VERSE -> {
                    menu.menuInflater.inflate(R.menu.menu_popup_page, menu.menu)
                }
                BookmarkType.PAGE -> {
                    menu.menuInflater.inflate(R.menu.menu_popup_verse, menu.menu)
                }
            }

            menu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.item_verse -> {
                        SqlRepo.GetVerse(object : OnFetchVerse {
                            override fun onFetched(result: Verse) {
                                // The verse and selected bookmark id are stored before the
                                // activity opens, so SurahsActivity finds them in CurrentData.
                                CurrentData.updateVerse(result)
                                CurrentData.selectedBookmarkId = bookmark.id
                                SurahsActivity.open(activity)
                            }
                        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookmark.verseId)
                    }
                    R.id.item_page -> {
                        SqlRepo.GetVerse(object : OnFetchVerse {
                            override fun onFetched(result: Verse) {
                                CurrentData.updateVerse(result)
                                CurrentData.selectedBookmarkId = bookmark.id
                                PagesActivity.open(activity)
                            }
                        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookmark.verseId)
                    }
                    R.id.item_delete -> {
                        // The dialog cannot be cancelled, so the user must pick delete or cancel.
                        // On delete the bookmark is removed from the controller's list first and
                        // then through BookmarkUtils.
                        AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage(activity.getString(R.string.bookmark_menu_delete_dialog_title))
                                .setPositiveButton(activity.getString(R.string.general_button_delete)) { _, _ ->
                                    parentController.removeBookmark(bookmark)
                                    BookmarkUtils.removeBookmark(bookmark)
                                }
                                .setNegativeButton(activity.getString(R.string.general_button_cancel)) { _, _ -> }
                                .show()
                    }
                }
                // Returning true marks every menu click as handled, including ids that match no
                // branch.
                true
            }
            menu.show()
        }
    }

    /**
     * Recent bookmarks let the user choose a destination in a dialog and leave selectedBookmarkId
     * untouched. Saved bookmarks set selectedBookmarkId and open the screen that matches their
     * type without asking.
     */
    private fun openToRead(verse: Verse, holder: ViewHolder) {
        if (bookmark.isRecent) {
            // The negative button opens the verse view and the positive button opens the page
            // view; both store the verse first.
            AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.verse_dialog_title))
                    .setNegativeButton(activity.getString(R.string.verse_dialog_verse)) { _, _ ->
                        CurrentData.updateVerse(verse)
                        SurahsActivity.open(activity)
                    }
                    .setPositiveButton(activity.getString(R.string.verse_dialog_page)) { _, _ ->
                        CurrentData.updateVerse(verse)
                        PagesActivity.open(activity)
                    }
                    .create()
                    .show()
        } else {
            CurrentData.updateVerse(verse)
            CurrentData.selectedBookmarkId = bookmark.id

            when (bookmark.type) {
                BookmarkType.VERSE -> {
                    SurahsActivity.open(activity)
                }
                BookmarkType.PAGE -> {
                    PagesActivity.open(activity)
                }
            }
        }
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_bookmark
    }

    /**
     * Returning totalSpanCount makes every bookmark row fill the whole grid width.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    /**
     * Each property looks up its view by id through bind from BaseEpoxyHolder.
     */
    class ViewHolder : BaseEpoxyHolder() {
        val topSpacing: View by bind(R.id.top_spacing)
        val background: LinearLayout by bind(R.id.background)
        val buttonEdit: RelativeLayout by bind(R.id.button_edit)
        val bookmarkImage: ImageView by bind(R.id.image_bookmark)
        val title: TextView by bind(R.id.title)
        val description: TextView by bind(R.id.description)
        val date: TextView by bind(R.id.date)
        val time: TextView by bind(R.id.time)
    }

}
