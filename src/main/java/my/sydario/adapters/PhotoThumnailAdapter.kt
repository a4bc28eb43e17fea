/*
 * Shows a note's photos as thumbnail rows and keeps three things in step: the note's photo list, a
 * URL list passed by reference to every thumbnail model, and the adapter's models. Adding or
 * deleting a photo changes all three, then notifies every model so each one rebinds.
 */
package my.sydario.adapters

import android.app.Activity

import com.airbnb.epoxy.EpoxyAdapter

import my.sydario.models.Note
import my.sydario.models.Photo
import my.sydario.viewmodels.PhotoThumbnailViewModel

class PhotoThumnailAdapter(private val activity: Activity, private val note: Note, private val editable: Boolean) : EpoxyAdapter() {
    private val photosUrl = arrayListOf<String>()

    init {
        note.photos.forEach { photosUrl.add(it.url) }
        note.photos.forEachIndexed { index: Int, photo: Photo ->
            addModel(PhotoThumbnailViewModel(activity, photo, index, photosUrl, editable, this, note))
        }
    }

    fun addPhoto(photo: Photo) {
        note.photos.add(photo)
        photosUrl.add(photo.url)
        // models.size before adding equals the new photo's position, since this adapter only ever
        // holds thumbnail models.
        addModel(PhotoThumbnailViewModel(activity, photo, models.size, photosUrl, editable, this, note))
        models.forEach { notifyModelChanged(it) }
    }

    fun deletePhoto(photoModel: PhotoThumbnailViewModel) {
        note.photos.remove(photoModel.photo)
        photosUrl.remove(photoModel.photo.url)
        removeModel(photoModel)
        models.forEach { notifyModelChanged(it) }
    }
}
