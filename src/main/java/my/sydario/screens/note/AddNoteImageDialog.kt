/*
 * Shows a bottom sheet that starts a single-image picker as soon as its view is created, then
 * checks that the picked file can be decoded and resized before passing its path to a listener.
 * The companion's show sets the listener and displays the sheet. onViewCreated launches the
 * picker, and onActivityResult validates the image, notifies the listener and dismisses the sheet.
 */
package my.sydario.screens.note

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils

class AddNoteImageDialog : BottomSheetDialogFragment() {

    /**
     * Set only through show; when it is null, a valid pick is simply not reported.
     */
    private var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Open the picker for a single image; the result comes back to onActivityResult
        startActivityForResult(
            ImagePicker.create(activity as Activity)
                .theme(R.style.AppTheme_Matisse)
                .toolbarImageTitle("Pilih Gambar")
                .toolbarDoneButtonText("Tambah")
                .single()
                .getIntent(context),
            ImagePicker.REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            with(data) {
                val image: Image = ImagePicker.getFirstImageOrNull(data)
                val imageLocation = image.path
                try {
                    // Called only as a check that the file decodes and resizes within
                    // Constants.MAX_PHOTO_SIZE; the returned bitmap is not kept.
                    ImageUtils.decodeFileAndResizeBitmap(imageLocation, Constants.MAX_PHOTO_SIZE)
                } catch (e: Exception) {
                    Utils.showToast("Gambar ini tidak dapat digunakan")
                    return
                }
                listener?.onSelected(imageLocation)
            }
        }
        // Also reached for cancelled or unrelated results, so any result that passes the checks
        // above closes the sheet.
        closeSheet()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Dismisses only when the fragment's dialog exists and is showing, so repeated calls do
     * nothing.
     */
    private fun closeSheet() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    interface Listener {
        fun onSelected(imageLocation: String)
    }

    companion object {
        /**
         * Casts to AppCompatActivity to reach its supportFragmentManager, and adds the sheet
         * without a tag.
         */
        fun show(activity: Activity, listener: Listener): AddNoteImageDialog {
            val dialog = AddNoteImageDialog()
            dialog.listener = listener
            dialog.show((activity as AppCompatActivity).supportFragmentManager, null)
            return dialog
        }
    }
}
