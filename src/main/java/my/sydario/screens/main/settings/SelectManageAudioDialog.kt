/*
 * Bottom sheet that asks whether to manage verse audio or word audio and reports the choice
 * through one of two Listener methods. show creates the fragment, sets its listener and displays
 * it, with no arguments and no title. onViewCreated binds the verse and word rows so that each
 * calls its method and then dismisses the sheet.
 */
package my.sydario.screens.main.settings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import my.sydario.R

class SelectManageAudioDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Requires an AppCompatActivity because of the cast to reach supportFragmentManager; shown
         * with a null tag.
         */
        fun show(
            activity: Activity,
            listener: SelectManageAudioDialog.Listener
        ): SelectManageAudioDialog {

            val fragment = SelectManageAudioDialog()
            fragment.listener = listener
            fragment.show((activity as AppCompatActivity).supportFragmentManager, null)
            return fragment
        }
    }

    interface Listener {
        fun selectVerse()
        fun selectWord()
    }

    /**
     * Held only in this field, so an instance not made by show has no listener and a tap just
     * closes the sheet.
     */
    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_manage_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.buttonVerse)
            .setOnClickListener(View.OnClickListener {
                // Each click calls the listener before closing, so the listener runs while the
                // sheet is still showing.
                listener?.selectVerse()
                closeSheet()
            })
        requireView().findViewById<LinearLayout>(R.id.buttonWord).setOnClickListener(View.OnClickListener {
            listener?.selectWord()
            closeSheet()
        })
    }

    /**
     * Skips the dismiss when there is no dialog or it is already hidden.
     */
    private fun closeSheet() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
