/*
 * Drives a horizontal, drag-reorderable strip for choosing up to five photos for a note. The
 * photos list is the source for every rebuild: picks, removals and drags change it, and
 * buildModels then rebuilds the strip from it. The strip has an add button first and one edit
 * model per photo. buildModels also rewrites each photo's index to its list position on every
 * rebuild.
 */
package my.sydario.controllers

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyTouchHelper
import com.esafirm.imagepicker.model.Image

import my.sydario.Utils.Utils
import my.sydario.models.SelectedPhoto
import my.sydario.viewmodels.AddPhotoViewModel_
import my.sydario.viewmodels.EditPhotoViewModel
import my.sydario.viewmodels.EditPhotoViewModel_

class AddNotePhotoController(private val activity: Activity, recycleView: EpoxyRecyclerView) : EpoxyController() {
    /**
     * The maximum number of photos; it controls the add button and caps how many images the picker
     * may return.
     */
    private val photoLimit = 5
    var photos = arrayListOf<SelectedPhoto>()
        private set

    init {
      EpoxyTouchHelper.initDragging(this).withRecyclerView(recycleView).
              forHorizontalList().withTarget(EditPhotoViewModel::class.java).andCallbacks(object: EpoxyTouchHelper.DragCallbacks<EditPhotoViewModel>() {
          override fun onModelMoved(fromPosition: Int, toPosition: Int, modelBeingMoved: EditPhotoViewModel, itemView: View) {
              // Moves the photo in the list by the same offset as the dragged model, so a drag
              // from position 3 to 1 moves the photo two places left. Only the moved photo and
              // whatever now sits at its old index get new index values.
              val index = photos.indexOf(modelBeingMoved.photo)
              photos.add(index + (toPosition - fromPosition), photos.removeAt(index))
              photos[index + (toPosition - fromPosition)].index = index + (toPosition - fromPosition)
              photos[index].index = index
          }

          override fun onDragStarted(model: EditPhotoViewModel, itemView: View, adapterPosition: Int) {
              itemView.animate().scaleX(0.85f).scaleY(0.85f)
          }

          override fun onDragReleased(model: EditPhotoViewModel, itemView: View) {
              itemView.animate().scaleX(1f).scaleY(1f)
          }
      })
      // Builds the initial strip, which holds only the add button because photos starts empty.
      requestModelBuild()
    }

    fun addNoteImages(images: ArrayList<Image>) {
        images.forEach { photos.add(SelectedPhoto(it)) }
        requestModelBuild()
    }

    fun removePhoto(photo: SelectedPhoto) {
        photos.remove(photo)
        requestModelBuild()
    }

    override fun buildModels() {

        AddPhotoViewModel_()
                .id("add button")
                .showButton(photos.size < photoLimit)
                .clickListener { _ ->
                    val images = arrayListOf<Image>()
                    photos.forEach { images.add(it.image) }
                    // Passes the current selection and the number of remaining slots; for example,
                    // 2 chosen photos leaves 3.
                    Utils.openImagePicker(activity, photoLimit - photos.size, images)
                }
                .addTo(this)

        photos.forEachIndexed { index, photo ->
            photo.index = index
            EditPhotoViewModel_(photo, true)
                    .index(photo.index)
                    .clickListener { _ ->
                        AlertDialog.Builder(activity)
                                .apply {
                                    setCancelable(false)
                                    setMessage("Hapus Gambar")
                                    // Deletion waits for confirmation. After removing the photo,
                                    // the remaining photos are renumbered before the rebuild.
                                    setPositiveButton("Hapus") { di, i ->
                                        photos.remove(photo)
                                        photos.forEachIndexed { index, editingPhoto ->
                                            editingPhoto.index = index
                                        }
                                        requestModelBuild()
                                    }
                                    setNegativeButton("Batal") { di, i -> }
                                }
                                .show()
                    }
                    .id(photo.id)
                    .addTo(this)
        }
    }
}
