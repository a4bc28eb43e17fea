/*
 * Shows a single note, with a spinner until addNote supplies it; init requests the first build, so
 * the spinner appears at once.
 */
package my.sydario.controllers

import android.app.Activity

import com.airbnb.epoxy.EpoxyController

import my.sydario.models.Note
import my.sydario.viewmodels.AutoSpinnerViewModel
import my.sydario.viewmodels.AutoSpinnerViewModel_
import my.sydario.viewmodels.NoteViewModel_

class NoteController(private val activity: Activity) : EpoxyController() {
    private var isLoading = true
    private var note: Note? = null

    init {
        requestModelBuild()
    }

    /**
     * Stores the note, ends loading and rebuilds in one step, so a later call replaces the note on
     * screen.
     */
    fun addNote(note: Note) {
        this.note = note
        isLoading = false
        requestModelBuild()
    }

    override fun buildModels() {
        if (note != null) {
            val item = note as Note
            NoteViewModel_(activity, item, false, this)
                    .id(item.publicId)
                    .addTo(this)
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
