/*
 * Shows one note in an Epoxy list and carries out the owner's edit and delete actions. bind fills
 * the row from the note, taking text, privacy and comment count from the copied properties, and
 * wires the comments button, whose dialog adjusts the note's count and asks the controller to
 * rebuild. The more button, shown only to the owner, leads to openEditDialog or a delete
 * confirmation. Each of these sends a NoteAPI request asynchronously and, on success, hands the
 * result to the controller according to its concrete type. Any rejected request goes through
 * showError.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.facebook.drawee.view.SimpleDraweeView

import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils
import my.sydario.adapters.PhotoThumnailAdapter
import my.sydario.controllers.FeedController
import my.sydario.controllers.HafizController
import my.sydario.controllers.NoteController
import my.sydario.controllers.NotesController
import my.sydario.models.Note
import my.sydario.models.NotePrivacyType
import my.sydario.networking.api.NoteAPI
import my.sydario.networking.response.NoteResponse
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.screens.note.CommentNoteListDialog

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Epoxy row for one note: author, verse, text, photos and comment count. The owner can edit or
 * delete it; the change goes to the controller that listed the note.
 */
abstract class NoteViewModel(private val activity: Activity,
                             val note: Note,
                             private val hideUser: Boolean,
                             private val controller: EpoxyController) : EpoxyModelWithHolder<NoteViewModel.ViewHolder>() {

    // These start from the note, so a rebuilt list holding an edited note rebinds its row.
    var notePrivacy: String = note.privacy
    var noteText: String = note.text
    /**
     * bind shows this value rather than note.commentsCount, so changing the note's count alone
     * does not alter a row that is already bound.
     */
    var noteCommentsCount: Int = note.commentsCount

    /**
     * Every view's text, visibility and listener is set on each call, because a recycled holder
     * may still carry another note's state.
     */
    override fun bind(holder: ViewHolder) {
        if (hideUser) {
            holder.userLayout.visibility = View.GONE
        } else {
            holder.userLayout.visibility = View.VISIBLE
            // The picture loads from its URL, and the letter image made from the username serves
            // as the placeholder until the picture arrives.
            holder.userImage.setImageURI(Uri.parse(note.hafiz.profilePicture), null)
            holder.userImage.hierarchy.setPlaceholderImage(ImageUtils.createLetterImage(activity, note.hafiz.username))
            holder.userName.text = "@${note.hafiz.username}"
            holder.userLayout.setOnClickListener { HafizDetailsActivity.open(activity, note.hafiz.username) }
        }

        // Example: a surah named X with verse number 2 shows as "X : 2".
        holder.verse.text = "${note.verse.surahName} : ${note.verse.number}"
        holder.date.text = note.date
        holder.text.text = noteText

        // Any privacy value other than NotePrivacyType.PRIVATE, including an unexpected one, is
        // shown as public.
        if (notePrivacy == NotePrivacyType.PRIVATE) {
            holder.privacy.text = activity.getString(R.string.note_private)
            holder.privacy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_private, 0, 0, 0)
        } else {
            holder.privacy.text = activity.getString(R.string.note_public)
            holder.privacy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, 0, 0)
        }

        // Only the owner may delete photos, edit or delete the note.
        val isOwner = HafizSettings.hafizUserName == note.hafiz.username

        // A note without photos hides the strip entirely instead of showing an empty list.
        holder.photos.visibility = if (note.photos.isEmpty()) View.GONE else View.VISIBLE
        // A fresh horizontal layout manager and adapter are set on every bind, so a recycled row
        // never keeps another note's photos.
        holder.photos.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        holder.photos.adapter = PhotoThumnailAdapter(activity, note, isOwner)

        holder.comments.text = activity.getString(R.string.note_comments_count, noteCommentsCount)
        holder.comments.setOnClickListener {
            CommentNoteListDialog.show(activity, note, object : CommentNoteListDialog.Listener {
                override fun onAdded() {
                    // The count changes on the shared Note, not on noteCommentsCount, so the new
                    // value appears only once the rebuild creates a model from that note; for
                    // example, 3 becomes 4 and the new model starts at 4.
                    note.commentsCount += 1
                    controller.requestModelBuild()
                }

                override fun onDeleted() {
                    // As with onAdded, the decrement reaches the screen only through the rebuild.
                    note.commentsCount -= 1
                    controller.requestModelBuild()
                }
            })
        }

        if (isOwner) {
            holder.buttonMore.visibility = View.VISIBLE
            holder.buttonMore.setOnClickListener {
                val popup = PopupMenu(activity, holder.buttonMore)
                popup.menuInflater.inflate(R.menu.menu_popup_edit_comment, popup.menu)
                // Edit opens the edit dialog at once; delete first shows a confirmation that
                // cannot be dismissed by tapping outside, and only its positive button starts the
                // request.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.item_edit -> openEditDialog()
                        R.id.item_delete ->
                            AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setMessage(activity.getString(R.string.note_delete_dialog_title))
                                    .setPositiveButton(activity.getString(R.string.general_button_delete)) { _, _ -> startDeleteNote() }
                                    .setNegativeButton(activity.getString(R.string.general_button_cancel)) { _, _ -> }
                                    .show()
                    }
                    // Returning true reports every menu click as handled, including ids that match
                    // neither branch.
                    true
                }
                popup.show()
            }
        } else {
            // The listener is cleared too, because a recycled row may have belonged to the owner
            // and still hold the menu listener.
            holder.buttonMore.visibility = View.GONE
            holder.buttonMore.setOnClickListener(null)
        }
    }

    /**
     * Sends the edited text together with the note's current privacy. On success the dialog closes
     * and the rebuilt note goes to the controller; on failure or rejection the dialog stays open,
     * so the text can be sent again.
     */
    private fun openEditDialog() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_edit_comment_note, null)
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<LinearLayout>(R.id.button_close).setOnClickListener { dialog.dismiss() }
        dialog.show()

        val editText = view.findViewById<EditText>(R.id.edit_text_note)
        // append fills the field with the note's stored text and leaves the cursor at its end.
        editText.append(note.text)

        view.findViewById<Button>(R.id.button_edit).setOnClickListener {
            // Length is counted after trimming, so 25 characters of which 10 are surrounding
            // spaces count as 15 and are rejected.
            val text = editText.text.toString().trim()
            // The same 20-character minimum as a new note.
            if (text.length < 20) {
                Utils.showToast(activity.getString(R.string.note_error_post))
                return@setOnClickListener
            }
            NoteAPI.editNote(note.publicId, note.privacy, text).enqueue(object : Callback<NoteResponse> {
                override fun onFailure(call: Call<NoteResponse>, t: Throwable) {
                    Utils.showToast(activity.getString(R.string.general_error_failed))
                }

                override fun onResponse(call: Call<NoteResponse>, response: Response<NoteResponse>) {
                    val body = response.body()
                    // A successful status with an empty body still goes to showError; Retrofit
                    // gives no error body for a successful response, so the general message
                    // appears.
                    if (response.isSuccessful && body != null) {
                        dialog.dismiss()
                        // The author stays the one already shown.
                        val editedNote = Note(note.hafiz, body)
                        // A controller of any other type gets no update, although the dialog has
                        // already closed.
                        when (controller) {
                            is FeedController -> controller.editNote(editedNote)
                            is NotesController -> controller.editNote(editedNote)
                            is HafizController -> controller.editNote(editedNote)
                            is NoteController -> controller.addNote(editedNote)
                        }
                    } else {
                        showError(response.errorBody())
                    }
                }
            })
        }
    }

    private fun startDeleteNote() {
        // Success is judged by status alone, since the body is typed Void.
        NoteAPI.deleteNote(note.publicId).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Utils.showToast(activity.getString(R.string.general_error_failed))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // Any other controller type is left unchanged after a successful delete.
                    when (controller) {
                        is FeedController -> controller.deleteNote(note)
                        is NotesController -> controller.deleteNote(note)
                        is HafizController -> controller.deleteNote(note)
                        // The details screen shows only this note.
                        is NoteController -> activity.finish()
                    }
                } else {
                    showError(response.errorBody())
                }
            }
        })
    }

    /**
     * Shows the server's "error" field when the body is JSON that carries one, and the general
     * failure message otherwise.
     */
    private fun showError(errorBody: ResponseBody?) {
        if (errorBody != null) {
            try {
                // string() consumes the body, so it is read only this once.
                Utils.showToast(JSONObject(errorBody.string()).getString("error"))
            } catch (e: JSONException) {
                // A body that is not JSON or has no "error" gets the general message.
                Utils.showToast(activity.getString(R.string.general_error_failed))
            }
        } else {
            Utils.showToast(activity.getString(R.string.general_error_failed))
        }
    }

    /**
     * Epoxy calls this when it needs a holder for a new view of this row.
     */
    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    /**
     * This is the row layout unless a different one is set through layout().
     */
    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_note
    }

    /**
     * Returning the full span count makes the row fill the whole width in a grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    /**
     * Each property resolves by id to a view in the row's layout; buttonMore is a TextView that
     * acts as the owner's menu button.
     */
    class ViewHolder : BaseEpoxyHolder() {
        val userLayout: LinearLayout by bind(R.id.user_layout)
        val userImage: SimpleDraweeView by bind(R.id.image_user)
        val userName: TextView by bind(R.id.text_user_name)
        val buttonMore: TextView by bind(R.id.button_more)
        val verse: TextView by bind(R.id.text_verse)
        val privacy: TextView by bind(R.id.text_privacy)
        val date: TextView by bind(R.id.text_date)
        val text: TextView by bind(R.id.text_note)
        val photos: RecyclerView by bind(R.id.recycle_view)
        val comments: TextView by bind(R.id.text_comments)
    }
}
