/*
 * Builds the profile screen for one Hafiz: a profile header; on the signed-in user's own profile,
 * a weekly activity block; then the notes list with an empty-state view, plus a spinner while
 * loading. isLoading starts true and init requests a first build, so the spinner shows before any
 * data arrives. addHafiz and addNote store data without rebuilding, so a rebuilding call such as
 * update must follow them. Until addHafiz runs, only the spinner can appear.
 */
package my.sydario.controllers

import android.app.Activity
import android.os.AsyncTask
import android.view.View

import com.airbnb.epoxy.EpoxyController

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Hafiz
import my.sydario.models.Note
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.surah.SurahsActivity
import my.sydario.viewmodels.AutoSpinnerViewModel
import my.sydario.viewmodels.AutoSpinnerViewModel_
import my.sydario.viewmodels.EmptyDataViewModel_
import my.sydario.viewmodels.FeedHeaderViewModel_
import my.sydario.viewmodels.HafizActivityViewModel_
import my.sydario.viewmodels.HafizHeaderViewModel_
import my.sydario.viewmodels.NoteViewModel_

class HafizController(val activity: Activity) : EpoxyController() {
    private var isLoading = true
    private val notes = ArrayList<Note>()
    /**
     * Profile owner; while it is null, buildModels emits nothing but the spinner.
     */
    private var hafiz: Hafiz? = null

    init {
        requestModelBuild()
    }

    fun fetchNotes() {
        isLoading = true
        requestModelBuild()
    }

    fun addHafiz(hafiz: Hafiz) {
        this.hafiz = hafiz
    }

    /**
     * Appends without rebuilding and clears isLoading, so the next build hides the spinner.
     */
    fun addNote(note: Note) {
        isLoading = false
        notes.add(note)
    }

    fun deleteNote(note: Note) {
        notes.remove(note)
        requestModelBuild()
    }

    fun editNote(note: Note) {
        // Replaces the last note with the same publicId; when none matches, the list stays
        // unchanged, and a rebuild runs either way.
        val i = notes.indexOfLast { it.publicId == note.publicId }
        if (i >= 0) {
            notes.set(i, note)
        }
        requestModelBuild()
    }

    /**
     * Ends loading without adding notes, so a build with an empty list shows the empty-note view
     * instead of the spinner.
     */
    fun addEmptyNoteView() {
        isLoading = false
        requestModelBuild()
    }

    override fun buildModels() {
        // Profile header
        if (hafiz != null) {
            HafizHeaderViewModel_(activity, hafiz as Hafiz)
                    .id(hafiz?.username)
                    .addTo(this)

            // Weekly activity and empty-state action only on the signed-in user's own profile
            var menuActionClick: View.OnClickListener? = null
            // On other users' profiles menuActionClick stays null, so their empty-note view is
            // given a null listener.
            if (hafiz?.username == HafizSettings.hafizUserName){
                FeedHeaderViewModel_(activity.getString(R.string.profile_weekly_title))
                        .id("hafiz_activity_header")
                        .addTo(this)

                HafizActivityViewModel_(activity)
                        .id("hafiz_activity")
                        .addTo(this)

                menuActionClick = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Open the current verse in the surah screen
                        val verseFetcher = SqlRepo.GetVerse(object : OnFetchVerse {
                            override fun onFetched(verse: Verse) {
                                CurrentData.updateVerse(verse)
                                SurahsActivity.open(activity)
                            }
                        }, activity)
                        // The fetch runs on the shared thread pool, and navigation happens only
                        // from its callback.
                        verseFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
                    }
                }
            }

            // Notes list
            FeedHeaderViewModel_(activity.getString(R.string.profile_notes_title))
                    .id("feed_header")
                    .addTo(this)
            // Each note uses its publicId as its Epoxy id; the header above is added even when the
            // list is empty.
            for (element in notes) {
                NoteViewModel_(activity, element, true, this)
                        .id(element.publicId)
                        .addTo(this)
            }

            // Empty note
            EmptyDataViewModel_(
                    activity.getString(R.string.profile_notes_empty),
                    R.drawable.ic_void,
                    activity.getString(R.string.profile_notes_button_empty),
                    menuActionClick
            ).id("empty_note").addIf(!isLoading && notes.size == 0, this)
        }

        // Spinner
        AutoSpinnerViewModel_(AutoSpinnerViewModel.SpinnerType.NORMAL)
                .id("spinner")
                .addIf(isLoading, this)
    }

    fun update(){
        requestModelBuild()
    }
}
