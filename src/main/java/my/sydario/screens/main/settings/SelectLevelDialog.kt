/*
 * Bottom sheet with a caller-supplied title and four level buttons, Bronze, Silver, Gold and
 * Platinum, each mapped to its own Listener method. show creates the fragment, puts the title into
 * its arguments under "title", sets the listener field and shows it on the activity's support
 * fragment manager. onViewCreated applies the title and binds each button so that it calls the
 * matching method and then dismisses the sheet.
 */
package my.sydario.screens.main.settings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import my.sydario.R

class SelectLevelDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Casts the activity to AppCompatActivity to get its supportFragmentManager, so any other
         * Activity type throws; the returned fragment is already being shown.
         */
        fun show(
            activity: Activity,
            title: String,
            listener: SelectLevelDialog.Listener
        ): SelectLevelDialog {

            val fragment = SelectLevelDialog()
            fragment.listener = listener
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            fragment.show((activity as AppCompatActivity).supportFragmentManager, null)
            return fragment
        }
    }

    /**
     * One method per button, and none takes a value; the caller tells the levels apart only by
     * which method fires.
     */
    interface Listener {
        fun selectBronze()
        fun selectSilver()
        fun selectGold()
        fun selectPlatinum()
    }

    /**
     * Only show assigns this, outside the arguments bundle, so a fragment created by other means
     * has no listener and its buttons only dismiss it.
     */
    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_level, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title comes from the "title" argument written by show; requireArguments throws when
        // no arguments bundle was set.
        val title = requireArguments().getString("title")
        if (title == null) {
            closeSheet()
        }
        val sheetTitle = requireView().findViewById<TextView>(R.id.sheetTitle)
        sheetTitle.text = title
        requireView().findViewById<LinearLayout>(R.id.buttonBronze).setOnClickListener(View.OnClickListener {
            // The listener is notified first and the sheet closed afterwards; with no listener,
            // only the close happens.
            listener?.selectBronze()
            closeSheet()
        })
        requireView().findViewById<LinearLayout>(R.id.buttonSilver).setOnClickListener(View.OnClickListener {
            listener?.selectSilver()
            closeSheet()
        })
        requireView().findViewById<LinearLayout>(R.id.buttonGold).setOnClickListener(View.OnClickListener {
            listener?.selectGold()
            closeSheet()
        })
        requireView().findViewById<LinearLayout>(R.id.buttonPlatinum).setOnClickListener(View.OnClickListener {
            listener?.selectPlatinum()
            closeSheet()
        })
    }

    /**
     * Guards on the dialog being non-null and showing, so repeated calls are harmless.
     */
    private fun closeSheet() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
