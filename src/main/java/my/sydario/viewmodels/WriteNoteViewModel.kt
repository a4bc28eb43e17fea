/*
 * Provides an Epoxy list item for writing a note on the verse `verseId`: a collapsed prompt
 * expands into an editor with a privacy toggle and a horizontal strip of chosen photos. Pressing
 * Post creates the note through NoteAPI and keeps its public id. `uploadPhoto` then sends the
 * photos one request at a time, each callback calling it again. `resetView` either clears the form
 * and posts `NoteAdded` or keeps the photos left over. The fields `notePublicId`, `currentPhotoNo`
 * and `totalPhotoCount` are shared by these callbacks. `controller` exists only after `bind`, so
 * `addImages` called before `bind` does nothing.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.app.ProgressDialog
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyRecyclerView
import com.esafirm.imagepicker.model.Image
import com.facebook.drawee.view.SimpleDraweeView
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils
import my.sydario.Utils.isValid
import my.sydario.controllers.AddNotePhotoController
import my.sydario.events.AppEvents
import my.sydario.models.Note
import my.sydario.models.NotePrivacyType
import my.sydario.networking.api.NoteAPI
import my.sydario.networking.response.NoteResponse
import my.sydario.networking.response.PhotoResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

abstract class WriteNoteViewModel(val activity: Activity, val verseId: Int): EpoxyModelWithHolder<WriteNoteViewModel.ViewHolder>() {
    /**
     * Starts from the stored setting, and the toggle writes each change back, so the next instance
     * of this model opens with the last choice.
     */
    var notePrivacy: String = HafizSettings.hafizNotePrivacy

    /**
     * Stays empty until the server creates the note. Once it is set, a later Post skips note
     * creation and only uploads the photos still in the strip.
     */
    var notePublicId: String = ""
    private var controller: AddNotePhotoController? = null
    /**
     * `currentPhotoNo` counts upload attempts, not successes, and `uploadPhoto` stops when it
     * equals `totalPhotoCount`.
     */
    private var currentPhotoNo: Int = 0
    private var totalPhotoCount: Int = 0

    private var progressDialog: ProgressDialog? = null

    /**
     * The dialog is built once per model and cannot be cancelled, so the user waits through the
     * whole upload chain.
     */
    init {
        progressDialog = ProgressDialog(activity)

        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(activity.getString(R.string.note_loading_save))
    }

    /**
     * Works only after `bind` has created `controller`; the safe call makes this a no-op before
     * that.
     */
    fun addImages(images: ArrayList<Image>) {
        controller?.addNoteImages(images)
    }

    override fun bind(holder: ViewHolder) {
        holder.writeNoteLayout.setOnClickListener {
            holder.mainLayout.visibility = View.VISIBLE
            holder.buttonPost.visibility = View.VISIBLE
            holder.writeNoteLayout.visibility = View.GONE
            holder.editTextNote.requestFocus()
        }

        holder.imageUser.setImageURI(Uri.parse(HafizSettings.profilePicture), null)
        holder.imageUser.hierarchy.setPlaceholderImage(ImageUtils.createLetterImage(activity, HafizSettings.hafizUserName))

        // Each `bind` replaces `controller`, so `addImages` and the upload chain work on the one
        // from the latest bind.
        controller = AddNotePhotoController(activity, holder.recycleView)

        holder.recycleView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        holder.recycleView.setController(controller!!)

        // Switches between the two known privacy values; any other stored value leaves the button
        // unchanged.
        holder.privacyButton.setOnClickListener {
            if (notePrivacy == NotePrivacyType.PRIVATE) {
                notePrivacy = NotePrivacyType.PUBLIC
                HafizSettings.hafizNotePrivacy = notePrivacy
                holder.privacyButton.text = activity.getString(R.string.note_public)
                holder.privacyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, R.drawable.ic_chevron_down, 0)

            } else if (notePrivacy == NotePrivacyType.PUBLIC) {
                notePrivacy = NotePrivacyType.PRIVATE
                HafizSettings.hafizNotePrivacy = notePrivacy
                holder.privacyButton.text = activity.getString(R.string.note_private)
                holder.privacyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_private, 0, R.drawable.ic_chevron_down, 0)
            }
        }

        // Shows the current privacy state when the view is bound, before any click.
        if (notePrivacy == NotePrivacyType.PRIVATE) {
            holder.privacyButton.text = activity.getString(R.string.note_private)
            holder.privacyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_private, 0, R.drawable.ic_chevron_down, 0)
        } else if (notePrivacy == NotePrivacyType.PUBLIC) {
            holder.privacyButton.text = activity.getString(R.string.note_public)
            holder.privacyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, R.drawable.ic_chevron_down, 0)
        }

        holder.buttonPost.setOnClickListener {
            val noteDesc = holder.editTextNote.text.toString().trim()
            // Notes need at least 20 characters after trimming. For example, "  hello  " trims to
            // 5, so a toast is shown and no request is sent.
            if (noteDesc.length < 20) {
                Utils.showToast(activity.getString(R.string.note_error_post))

                return@setOnClickListener
            }

            // This stops a second post while requests are in flight. resetView turns it back on
            // after the upload chain, and a failed note creation turns it back on at once.
            holder.buttonPost.isEnabled = false
            progressDialog?.show()

            // The photo count is taken when Post is pressed. For example, 3 photos mean the chain
            // makes exactly 3 upload attempts before it finishes.
            totalPhotoCount = controller!!.photos.size
            currentPhotoNo = 0

            // The note already exists from an earlier press whose photo uploads did not all
            // succeed, so only the photos are sent again.
            if (notePublicId.isValid()) {
                uploadPhoto(notePublicId, controller!!, holder)
                return@setOnClickListener
            }

            NoteAPI.addNote(verseId, notePrivacy, noteDesc).enqueue(object: Callback<NoteResponse> {
                override fun onFailure(call: Call<NoteResponse>, t: Throwable) {
                    Utils.showToast(activity.getString(R.string.general_error_failed))
                    progressDialog?.dismiss()
                    holder.buttonPost.isEnabled = true
                }
                override fun onResponse(call: Call<NoteResponse>, response: Response<NoteResponse>) {
                    val responseNote = response.body()
                    if (response.isSuccessful && responseNote != null) {
                        val note = Note(responseNote, true)
                        // The id is kept in the field so that the upload chain and any later retry
                        // of Post use the same note.
                        notePublicId = note.publicId
                        uploadPhoto(notePublicId, controller!!, holder)

                    } else {
                        if (response.errorBody() != null) {
                            // The error body is read as JSON, and its "error" field is shown to
                            // the user. A body that is not JSON or has no "error" gets the
                            // general message.
                            try {
                                val errorObj = JSONObject(response.errorBody()!!.string())
                                Utils.showToast(errorObj.getString("error"))
                            } catch (e: JSONException) {
                                Utils.showToast(activity.getString(R.string.general_error_failed))
                            }

                        } else {
                            Utils.showToast(activity.getString(R.string.general_error_failed))
                        }

                        progressDialog?.dismiss()
                        holder.buttonPost.isEnabled = true
                    }
                }
            })
        }

        // Shows a counter such as "2/20" for trimmed "  hi " until the trimmed length reaches 20.
        // Text that is null or empty returns early and leaves the counter as it was.
        holder.editTextNote.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* no-op */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* no-op */ }

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) { return }

                if (s.trim().length >= 20) {
                    holder.textNoteLength.visibility = View.GONE

                } else {
                    holder.textNoteLength.visibility = View.VISIBLE
                    holder.textNoteLength.text = "${s.trim().length}/20"
                }
            }
        })
    }

    // Uploads the selected photos one by one, calling itself again after each request completes
    private fun uploadPhoto(publicId: String, controller: AddNotePhotoController, holder: ViewHolder) {
        // This is the end of the chain. With no photos selected, it runs right after the note is
        // created, so success is reported at once.
        if (currentPhotoNo == totalPhotoCount) {
            Utils.showToast(activity.getString(R.string.note_success_save))
            progressDialog?.dismiss()
            resetView(controller, holder)
            return
        }

        // The count goes up before the request, so the progress message shows 1 of N during the
        // first upload.
        currentPhotoNo += 1

        // The code always takes the first photo. A successful upload removes it, so the next call
        // reaches the following photo. A failed photo stays first and is sent again on the next
        // attempt, while the attempt count still goes up.
        val selectedPhoto = controller.photos[0]
        val originalPath = selectedPhoto.image.path
        // The image is resized to `Constants.MAX_PHOTO_SIZE`, its rotation is corrected, and it is
        // written to a temporary file, which is what `addNotePhoto` takes.
        val bitmap = ImageUtils.decodeFileAndResizeBitmap(originalPath, Constants.MAX_PHOTO_SIZE)
        val correctedPhoto = ImageUtils.correctPhotoRotation(originalPath, bitmap)
        val bytes = ImageUtils.getByteFromBitmap(correctedPhoto)
        val file = File.createTempFile("tm_temp_", null)

        val fos = FileOutputStream(file)
        fos.write(bytes)
        fos.close()
        // This is a fallback only; both callbacks delete the file as soon as the request ends.
        file.deleteOnExit()

        progressDialog?.setMessage(activity.getString(R.string.note_upload_image, currentPhotoNo, totalPhotoCount))

        // Each callback calls `uploadPhoto` again, so the photos go up one after another and never
        // in parallel.
        NoteAPI.addNotePhoto(publicId, file).enqueue(object: Callback<PhotoResponse> {
            override fun onFailure(call: Call<PhotoResponse>, t: Throwable) {
                file.delete()
                // A failure does not stop the chain; it moves on to the next attempt. The field
                // `notePublicId` holds the same value as `publicId` here.
                uploadPhoto(notePublicId, controller, holder)
            }
            override fun onResponse(call: Call<PhotoResponse>, response: Response<PhotoResponse>) {
                file.delete()
                if (response.isSuccessful) {
                    // Only a photo that uploaded successfully leaves the strip, and `resetView`
                    // relies on this to tell whether everything went through.
                    controller.removePhoto(selectedPhoto)
                }

                uploadPhoto(notePublicId, controller, holder)
            }
        })
    }

    /**
     * The post counts as complete only when no photos are left. In that case the form collapses,
     * `notePublicId` is cleared and `NoteAdded` is posted; otherwise the note id and the remaining
     * photos are kept for the next Post.
     */
    private fun resetView(controller: AddNotePhotoController, holder: ViewHolder) {
        if (controller.photos.size == 0) {
            holder.editTextNote.text.clear()
            holder.textNoteLength.visibility = View.GONE
            notePublicId = ""
            holder.mainLayout.visibility = View.GONE
            holder.buttonPost.visibility = View.GONE
            holder.writeNoteLayout.visibility = View.VISIBLE

            EventBus.getDefault().post(AppEvents.NoteAdded())

        } else {
            Utils.showToast(activity.getString(R.string.note_error_upload_image))
        }

        // Post is turned back on in both cases, so the user can retry the remaining uploads.
        holder.buttonPost.isEnabled = true
    }

    override fun getDefaultLayout(): Int = R.layout.viewmodel_write_note
    /**
     * The item always takes every span, so it fills the full width of a grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int = totalSpanCount
    override fun createNewHolder(): ViewHolder = ViewHolder()

    /**
     * Each view is looked up by its id through the `bind` delegate of `BaseEpoxyHolder`.
     */
    class ViewHolder: BaseEpoxyHolder() {
        val imageUser: SimpleDraweeView by bind(R.id.user_image)
        val writeNoteLayout: LinearLayout by bind(R.id.write_note_layout)
        val mainLayout: LinearLayout by bind(R.id.main_layout)
        val editTextNote: EditText by bind(R.id.edit_text_note)
        val privacyButton: TextView by bind(R.id.button_privacy)
        val textNoteLength: TextView by bind(R.id.text_note_length)
        val recycleView: EpoxyRecyclerView by bind(R.id.recycle_view)
        val buttonPost: Button by bind(R.id.post_button)
    }
}
