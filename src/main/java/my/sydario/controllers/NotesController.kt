/*
 * Builds a verse's note list: a write-note form at the top, then a header that shows the current
 * filter label and runs updateFilter on click, then the notes, then an empty view or a spinner
 * depending on isLoading. The write form model is created once and added again on every build, so
 * images added to it persist across rebuilds. addNote and clearNotes change state without
 * rebuilding, so a rebuilding call such as update must follow them.
 */
package my.sydario.controllers

import android.app.Activity
import android.view.View

import com.airbnb.epoxy.EpoxyController
import com.esafirm.imagepicker.model.Image

import java.util.Date

import my.sydario.R
import my.sydario.models.Note
import my.sydario.viewmodels.AutoSpinnerViewModel
import my.sydario.viewmodels.AutoSpinnerViewModel_
import my.sydario.viewmodels.EmptyDataViewModel_
import my.sydario.viewmodels.NoteHeaderViewModel_
import my.sydario.viewmodels.NoteViewModel_
import my.sydario.viewmodels.WriteNoteViewModel_

class NotesController(private val activity: Activity, verseId: Int, private val updateFilter: View.OnClickListener) : EpoxyController() {
    private var isLoading = true
    /**
     * Creation time in milliseconds, used as the write form's Epoxy id, so the form keeps one id
     * for the controller's lifetime.
     */
    private var noteSessionId = Date().time
    private val notes = ArrayList<Note>()
    private var writeModel = WriteNoteViewModel_(activity, verseId)
    /**
     * Default label shown in the header until clearNotes sets another.
     */
    private var filterText = "Semua"

    /**
     * Empties the list and changes the filter label, but leaves isLoading and the screen unchanged
     * until the next build.
     */
    fun clearNotes(filterText: String){
        this.filterText = filterText
        notes.clear()
    }

    fun fetchNotes() {
        isLoading = true
        requestModelBuild()
    }

    fun addNote(note: Note) {
        isLoading = false
        notes.add(note)
    }

    fun deleteNote(note: Note) {
        notes.remove(note)
        requestModelBuild()
    }

    fun editNote(note: Note){
        val i = notes.indexOfLast { it.publicId == note.publicId }
        if (i >= 0) {
            notes.set(i, note)
        }
        requestModelBuild()
    }

    fun addEmptyNoteView() {
        isLoading = false
        requestModelBuild()
    }

    /**
     * Passes the images to the shared write model and rebuilds so the form shows them.
     */
    fun addNoteImages(images: ArrayList<Image>){
        writeModel.addImages(images)
        requestModelBuild()
    }

    override fun buildModels() {
        // Write a note
        writeModel
                .id(noteSessionId)
                .addTo(this)

        NoteHeaderViewModel_(activity.getString(R.string.note_list))
                .id("note_header")
                .filterText(filterText)
                .clickListener(updateFilter)
                .addTo(this)

        for (element in notes) {
            NoteViewModel_(activity, element, false, this)
                    .id(element.publicId)
                    .addTo(this)
        }

        // Empty note
        EmptyDataViewModel_(
                activity.getString(R.string.note_list_empty),
                R.drawable.ic_void
        ).id("empty_note").addIf(!isLoading && notes.size == 0, this)

        // Spinner
        AutoSpinnerViewModel_(AutoSpinnerViewModel.SpinnerType.NORMAL)
                .id("spinner")
                .addIf(isLoading, this)
    }

    fun update(){
        requestModelBuild()
    }
}
