/*
 * Renders one photo of a note as a full-width list item that opens a full-screen viewer on tap
 * and, when editable, lets the user delete the photo. bind loads photo.url into the drawee view.
 * The click handler builds an ImageViewer over photosUrl the first time it runs, and the close
 * button is shown only when editable is true. Confirming the delete dialog calls
 * startDeleteNotePhoto, which sends the request asynchronously. Only a successful response asks
 * parentAdapter to remove this model; every other outcome just shows a toast.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.stfalcon.frescoimageviewer.ImageViewer
import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.adapters.PhotoThumnailAdapter
import my.sydario.models.Note
import my.sydario.models.Photo
import my.sydario.networking.api.NoteAPI
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoThumbnailViewModel(private val activity: Activity, val photo: Photo, private val index: Int, private val photosUrl: ArrayList<String>,
                              private val editable: Boolean, private val parentAdapter: PhotoThumnailAdapter, private val note: Note) : EpoxyModelWithHolder<PhotoThumbnailViewModel.ViewHolder>() {
    /**
     * Built on the first tap and reused on later taps, so a change to photosUrl after that is not
     * picked up by the viewer.
     */
    private var imageViewer: ImageViewer.Builder<Any>? = null

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_photo_thumnail
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): PhotoThumbnailViewModel.ViewHolder {
        return PhotoThumbnailViewModel.ViewHolder()
    }

    override fun bind(holder: PhotoThumbnailViewModel.ViewHolder) {
        holder.photoImage.setImageURI(Uri.parse(photo.url), null)

        holder.photoImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (imageViewer == null) {
                    // index is this photo's position within photosUrl, so the viewer opens on the
                    // tapped image and can swipe to the rest; for example, index 2 in a list of
                    // five opens on the third URL.
                    imageViewer = ImageViewer.Builder(activity, photosUrl)
                            .hideStatusBar(true)
                            .setStartPosition(index)
                            .setBackgroundColorRes(R.color.black)
                }
                imageViewer?.show()
            }
        })

        // Both branches set the close button's visibility so that a reused view does not keep the
        // state from an earlier bind.
        if (editable) {
            holder.closeButton.visibility = View.VISIBLE
            holder.closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val builder = AlertDialog.Builder(activity)
                    // The dialog cannot be cancelled, so the user must pick a button; only the
                    // positive button starts the deletion, and the negative one just closes the
                    // dialog.
                    builder
                            .setCancelable(false)
                            .setMessage("Hapus gambar ini?")
                            .setPositiveButton("Hapus", DialogInterface.OnClickListener { dialogInterface, _ ->
                                startDeleteNotePhoto()
                            })
                            .setNegativeButton("Batal", DialogInterface.OnClickListener { dialogInterface, i ->

                            }).show()
                }
            })
        } else {
            holder.closeButton.visibility = View.GONE
        }
    }

    class ViewHolder : BaseEpoxyHolder() {
        val photoImage: SimpleDraweeView by bind(R.id.image_photo)
        val closeButton: ImageView by bind(R.id.button_close)
    }

    /**
     * Deletes the photo from the note identified by note.publicId; the result arrives later on the
     * callback, not as a return value.
     */
    fun startDeleteNotePhoto() {
        NoteAPI.deleteNotePhoto(note.publicId, photo.id).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Utils.showToast("Ralat diluar jangkaan")
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    Utils.showToast("Gambar telah dihapuskan")
                    // The model is removed only after the server confirms, so a failed request
                    // leaves the thumbnail in place.
                    parentAdapter.deletePhoto(this@PhotoThumbnailViewModel)
                } else if (response.errorBody() != null) {
                    try {
                        // The error body is parsed as JSON and its error field is shown; a body
                        // that is not JSON, or that has no error field, throws JSONException and
                        // falls back to the generic message.
                        val errorObj = JSONObject(response.errorBody()!!.string())
                        val message = errorObj.getString("error")
                        Utils.showToast(message)
                    } catch (e: JSONException) {
                        Utils.showToast("Ralat diluar jangkaan")
                    }
                } else {
                    Utils.showToast("Ralat diluar jangkaan")
                }
            }
        })
    }
}
