/*
 * Shows one comment as a full-width row in an Epoxy list, and lets the signed-in user edit or
 * delete it through the server when they wrote it. bind fills the holder from commentNote and
 * makes the avatar and name open the author's profile. A tap on the row background opens an
 * edit/delete popup, but only on the author's own comments. Editing sends the trimmed text to
 * CommentNoteAPI, then writes the returned text into both commentNote and the visible TextView.
 * Deleting calls the API and, on success, hands this model back to the owning
 * CommentNoteListDialog for removal, while failed responses go through showError.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.facebook.drawee.view.SimpleDraweeView

import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils
import my.sydario.models.CommentNote
import my.sydario.networking.api.CommentNoteAPI
import my.sydario.networking.response.CommentNoteResponse
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.screens.note.CommentNoteListDialog

import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * activity hosts the popups and dialogs and is used to open profiles, commentNote is mutable and
 * its text is overwritten after a successful edit, and parentDialog receives this model when a
 * delete succeeds.
 */
class CommentNoteViewModel(val activity: Activity,
                            var commentNote: CommentNote,
                            private val parentDialog: CommentNoteListDialog)
    : EpoxyModelWithHolder<CommentNoteViewModel.ViewHolder>() {
    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_comment
    }

    /**
     * Returning the whole span count makes each comment fill its row; for example, with 3 spans
     * the row takes all 3.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    /**
     * Views the model fills, each looked up by its layout id through the holder's bind delegate.
     */
    class ViewHolder : BaseEpoxyHolder() {
        val background by bind<LinearLayout>(R.id.background)
        val userImage by bind<SimpleDraweeView>(R.id.image_user_comment)
        val commentUserName by bind<TextView>(R.id.text_comment_user_name)
        val commentText by bind<TextView>(R.id.text_comment_text)
        val dateText by bind<TextView>(R.id.text_comment_date)
    }

    override fun bind(holder: ViewHolder) {
        // The profile picture loads from its URI, and a letter image made from the username is
        // shown as the placeholder while it loads.
        val imageUri = Uri.parse(commentNote.hafiz.profilePicture)
        holder.userImage.setImageURI(imageUri)
        holder.userImage.hierarchy.setPlaceholderImage(
                ImageUtils.createLetterImage(activity, commentNote.hafiz.username))

        holder.commentUserName.text = "@${commentNote.hafiz.username}"
        holder.commentText.text = commentNote.text
        holder.dateText.text = commentNote.date

        holder.userImage.setOnClickListener { HafizDetailsActivity.open(activity, commentNote.hafiz.username) }
        holder.commentUserName.setOnClickListener { HafizDetailsActivity.open(activity, commentNote.hafiz.username) }

        // Ownership is decided only by comparing usernames with the stored signed-in user.
        if (HafizSettings.hafizUserName == commentNote.hafiz.username) {
            holder.background.setOnClickListener { _ ->
                val popup = PopupMenu(activity, holder.dateText)
                popup.menuInflater.inflate(R.menu.menu_popup_edit_comment, popup.menu)
                popup.setOnMenuItemClickListener { item ->
                    when (item!!.itemId) {
                        R.id.item_edit -> openEditDialog(commentNote, holder)
                        // Deleting first asks for confirmation, and because the dialog is not
                        // cancelable the user must pick one of the two buttons; only the positive
                        // button sends the request.
                        R.id.item_delete ->
                            android.app.AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setMessage("Hapus komen ini?")
                                    .setPositiveButton("Hapus", { _, i ->
                                        startDeleteCommentNote()
                                    })
                                    .setNegativeButton("Batal", { _, i ->
                                    })
                                    .show()
                    }// Handle menu item clicks
                    // Returning true marks every menu click as handled, including ids not matched
                    // above.
                    true
                }

                popup.show()
            }
        } else {
            // Other users' rows get an empty listener, which replaces any listener a recycled
            // holder still carries from an owner's comment.
            holder.background.setOnClickListener { }
        }
    }

    /**
     * Opens an edit dialog prefilled with the current text; it closes on a successful save or
     * through its close button, and stays open after an error so the user can retry.
     */
    internal fun openEditDialog(commentNote: CommentNote, holder: ViewHolder) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_edit_comment_note, null)
        val buttonCancel = view.findViewById<LinearLayout>(R.id.button_close)
        builder.setView(view)

        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            // Removing the default window background means only the inflated layout is drawn.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        buttonCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()

        val editText = view.findViewById<EditText>(R.id.edit_text_note)
        // append leaves the cursor after the existing text.
        editText.append(commentNote.text)

        val buttonComment = view.findViewById<Button>(R.id.button_edit)
        buttonComment.setOnClickListener {
            // Input is trimmed, so text made only of whitespace counts as empty and no request is
            // sent.
            val text = editText.text.toString().trim()
            if (text.length == 0) {
                Utils.showToast("Sila tulis sesuatu.")
                return@setOnClickListener
            }
            CommentNoteAPI.editComment(commentNote.publicId, text)
                    .enqueue(object : Callback<CommentNoteResponse> {
                        override fun onResponse(call: Call<CommentNoteResponse>,
                                                response: Response<CommentNoteResponse>) {
                            // The text the server returns is stored rather than the typed text,
                            // and only the text field of commentNote is replaced.
                            if (response.isSuccessful && response.body() != null) {
                                val body = response.body()!!
                                val comment = CommentNote(body)
                                this@CommentNoteViewModel.commentNote.text = comment.text
                                holder.commentText.text = this@CommentNoteViewModel.commentNote.text
                                dialog.dismiss()
                            } else {
                                showError(response.errorBody())
                            }
                        }

                        override fun onFailure(call: Call<CommentNoteResponse>, t: Throwable) {
                            Utils.showToast("Ralat diluar jangkaan")
                        }
                    })
        }
    }

    /**
     * The row is removed locally only after the server reports success; on an error or a failed
     * call it stays in the list.
     */
    internal fun startDeleteCommentNote() {
        CommentNoteAPI.deleteComment(commentNote.publicId)
                .enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        if (response.isSuccessful) {
                            parentDialog.deleteComment(this@CommentNoteViewModel)
                        } else {
                            showError(response.errorBody())
                        }
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        Utils.showToast("Ralat diluar jangkaan")
                    }
                })
    }

    // The error body is read once and parsed as JSON. A missing body, one that is not JSON or one
    // without "error" gets the generic message.
    private fun showError(errorBody: ResponseBody?) {
        if (errorBody != null) {
            try {
                Utils.showToast(JSONObject(errorBody.string()).getString("error"))
            } catch (e: JSONException) {
                Utils.showToast("Ralat diluar jangkaan")
            }
        } else {
            Utils.showToast("Ralat diluar jangkaan")
        }
    }
}
