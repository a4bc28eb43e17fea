/*
 * Builds the feed list from state held in its own lists: a recent bookmark for the current verse,
 * past bookmarks, sahabat items and notes, then a loading spinner and a bottom spacer. The add
 * methods change state without rebuilding, so a rebuilding call such as update must follow them;
 * the delete, edit and remove methods rebuild on their own. Until addBookmarkViewModels has set
 * recentBookmark, buildModels emits only the notes section, the spinner and the spacer. initView
 * and fetchBookmarks raise isLoading, and addSahabat, addNote and addBookmarkViewModels lower it.
 */
package my.sydario.controllers

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.view.View

import com.airbnb.epoxy.EpoxyController

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Bookmark
import my.sydario.models.Feed
import my.sydario.models.Note
import my.sydario.models.Sahabat
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.surah.SurahsActivity
import my.sydario.viewmodels.AutoSpinnerViewModel
import my.sydario.viewmodels.AutoSpinnerViewModel_
import my.sydario.viewmodels.BookmarkViewModel_
import my.sydario.viewmodels.EmptyDataViewModel_
import my.sydario.viewmodels.FeedFunctionsViewModel_
import my.sydario.viewmodels.FeedHeaderViewModel_
import my.sydario.viewmodels.NoteViewModel_
import my.sydario.viewmodels.SahabatsViewModel_

class FeedController(val activity: Activity) : EpoxyController() {
    private val bookmarks = ArrayList<Bookmark>()
    private val sahabatItems = ArrayList<Sahabat>()
    private val feedItems = ArrayList<Feed>()
    private var recentBookmark: Bookmark? = null
    private var isLoading = false
    /**
     * Verse id captured when the controller is created; addBookmarkViewModels compares it with
     * CurrentData.verseId to decide whether recentBookmark must be fetched again.
     */
    private var currentVerseId = CurrentData.verseId

    /**
     * Resets all three lists and enters the loading state, but keeps recentBookmark, so the
     * bookmark sections stay visible if it was already loaded.
     */
    fun initView() {
        bookmarks.clear()
        feedItems.clear()
        sahabatItems.clear()
        isLoading = true
        requestModelBuild()
    }

    fun fetchBookmarks() {
        isLoading = true
        requestModelBuild()
    }

    /**
     * Replaces the list contents with the given items; no rebuild is requested, so the change
     * shows on the next build.
     */
    fun addBookmarks(bookmarks: ArrayList<Bookmark>) {
        this.bookmarks.clear()
        this.bookmarks.addAll(bookmarks)
    }

    fun clearBookmarks() {
        bookmarks.clear()
    }

    /**
     * Matches by bookmarkAt rather than identity and removes the first match; the bookmark must be
     * present, since first throws NoSuchElementException when nothing matches.
     */
    fun removeBookmark(bookmark: Bookmark) {
        val itemRemove = bookmarks.first { it.bookmarkAt == bookmark.bookmarkAt }
        bookmarks.removeAt(bookmarks.indexOf(itemRemove))
        requestModelBuild()
    }

    /**
     * Appends without rebuilding and clears isLoading, so the next build drops the spinner.
     */
    fun addSahabat(sahabat: Sahabat) {
        isLoading = false
        sahabatItems.add(sahabat)
    }

    fun addNote(note: Note) {
        isLoading = false
        feedItems.add(note)
    }

    fun deleteNote(note: Note) {
        // Removes the first element equal to note under Note's equality, then rebuilds.
        feedItems.remove(note)
        requestModelBuild()
    }

    fun editNote(note: Note){
        // Replaces the last Note with the same publicId; when none matches, the list stays as it
        // is but a rebuild still runs.
        val i = feedItems.indexOfLast { it is Note && it.publicId == note.publicId }
        if (i >= 0) {
            feedItems.set(i, note)
        }
        requestModelBuild()
    }

    fun addBookmarkViewModels() {
        // Refetches when the current verse has changed since construction or no recent bookmark
        // exists yet; otherwise the cached bookmark is reused and only the loading flag is
        // dropped.
        if (currentVerseId != CurrentData.verseId || recentBookmark == null) {
            val verseFetcher = SqlRepo.GetVerse(object : OnFetchVerse {
                override fun onFetched(result: Verse) {
                    recentBookmark =
                        Bookmark(result, "", isRecent = true, activity = activity)
                    isLoading = false
                    requestModelBuild()
                }
            }, activity)
            // Runs on the shared thread pool with the current verse id; the listener then builds
            // recentBookmark, clears isLoading and rebuilds.
            verseFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
        } else {
            if (recentBookmark != null) {
                isLoading = false
                requestModelBuild()
            }
        }
    }

    override fun buildModels() {
        if (recentBookmark != null) {
            val bookmark: Bookmark = recentBookmark as Bookmark
            BookmarkViewModel_(activity, bookmark, this)
                    .id(bookmark.bookmarkAt)
                    .addTo(this)

            // Latest bookmark title
            FeedHeaderViewModel_(activity.getString(R.string.feed_title_bookmark))
                    .id("bookmark_header")
                    .addTo(this)

            // Empty bookmark
            EmptyDataViewModel_(
                    activity.getString(R.string.feed_empty_title_bookmark),
                    R.drawable.ic_reading_list,
                    activity.getString(R.string.feed_empty_button_bookmark),
                    object : View.OnClickListener{
                        // The empty-bookmark view below is added only while the bookmarks list is
                        // empty. Its button loads the verse for CurrentData.verseId and then asks
                        // in a dialog whether to open it in SurahsActivity or PagesActivity; each
                        // choice stores the verse in CurrentData before navigating.
                        override fun onClick(v: View?) {
                            val verseFetcher = SqlRepo.GetVerse(object : OnFetchVerse {
                                override fun onFetched(verse: Verse) {
                                    val dialogBuilder = AlertDialog.Builder(activity)
                                            .setTitle(activity.getString(R.string.verse_dialog_title))
                                            .setNegativeButton(activity.getString(R.string.bookmark_dialog_open_action_positive),
                                                    { dialog, which ->
                                                        CurrentData.updateVerse(verse)
                                                        SurahsActivity.open(activity)
                                                    })
                                            .setPositiveButton(activity.getString(R.string.bookmark_dialog_open_action_negative),
                                                    { dialog, which ->
                                                        CurrentData.updateVerse(verse)
                                                        PagesActivity.open(activity)
                                                    })
                                    dialogBuilder.create().show()
                                }
                            }, activity)
                            verseFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
                        }
                    }
            ).id("empty_bookmark")
                .addIf(bookmarks.size == 0, this)



            // Past bookmarks
            for (element in bookmarks) {
                BookmarkViewModel_(activity, element, this)
                        .id(element.bookmarkAt)
                        .addTo(this)
            }

            // Sahabat list
            val sahabatsTitle = activity.getString(R.string.feed_title_sydario_friend)
            // The header and the sahabat block both require sahabatItems to be non-empty, so the
            // whole section disappears when none were added.
            FeedHeaderViewModel_(sahabatsTitle)
                    .id("sahabats_header")
                    .addIf(sahabatItems.size > 0, this)

            SahabatsViewModel_(activity)
                    .sahabatItems(sahabatItems)
                    .id("feed_sahabats")
                    .addIf(sahabatItems.size > 0, this)

            // Popular activities
            FeedHeaderViewModel_(activity.getString(R.string.feed_title_popular_function)).id("functions_header")
                    .addTo(this)

            FeedFunctionsViewModel_(activity)
                    .id("feed_functions")
                    .addTo(this)
        }

        // Notes list
        FeedHeaderViewModel_(activity.getString(R.string.feed_title_general_note))
                .id("feed_header")
                .addIf(feedItems.size > 0, this)
        // Only Note elements produce models, and any other Feed subtype is skipped by the when;
        // the header above depends only on feedItems being non-empty, so it can appear with no
        // notes under it.
        for (element in feedItems) {
            when (element) {
                is Note -> {
                    NoteViewModel_(activity, element, false, this)
                            .notePrivacy(element.privacy)
                            .noteText(element.text)
                            .id(element.publicId)
                            .addTo(this)
                }
            }
        }

        // Spinner
        AutoSpinnerViewModel_(AutoSpinnerViewModel.SpinnerType.NORMAL)
                .id("spinner")
                .addIf(isLoading, this)

        // Bottom space
        FeedHeaderViewModel_("").id("empty_bottom_space").addTo(this)
    }

    fun update(){
        requestModelBuild()
    }
}
