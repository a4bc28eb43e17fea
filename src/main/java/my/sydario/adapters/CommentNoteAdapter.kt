/*
 * Builds an Epoxy list of comment-note rows for a CommentNoteListDialog: addLoading shows a
 * spinner, each addComment drops that spinner and appends one row, and deleteComment or clear
 * remove rows.
 */
package my.sydario.adapters

import android.app.Activity
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.models.CommentNote
import my.sydario.screens.note.CommentNoteListDialog
import my.sydario.viewmodels.CommentNoteViewModel
import my.sydario.viewmodels.SpinnerViewModel

class CommentNoteAdapter(private val activity: Activity, private val parentDialog: CommentNoteListDialog) : EpoxyAdapter() {

    /**
     * One shared spinner instance, so addLoading and addComment add and remove the same model.
     */
    private val spinnerViewModel = SpinnerViewModel()

    fun addLoading() {
        addModel(spinnerViewModel)
    }

    fun clear() {
        removeAllModels()
    }

    fun addComment(commentNote: CommentNote) {
        // Runs on every comment, so the spinner disappears when the first comment arrives.
        removeModel(spinnerViewModel)

        val model = CommentNoteViewModel(activity, commentNote, parentDialog)
        addModel(model)
    }

    fun deleteComment(commentNoteViewModel: CommentNoteViewModel) {
        removeModel(commentNoteViewModel)
    }

}
