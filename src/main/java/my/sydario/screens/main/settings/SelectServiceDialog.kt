/*
 * Shows a bottom sheet that asks the user to pick one of two services, passes the choice to a
 * listener given by the caller, and then dismisses itself. The companion show method is the entry
 * point: it stores the listener on the new instance and passes the title through the fragment
 * arguments, which onViewCreated reads back before wiring the two buttons.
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

class SelectServiceDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun selectGMS()
        fun selectHMS()
    }

    /**
     * Set only by show; when it is null, a button tap just closes the sheet.
     */
    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = requireArguments().getString("title")
        if (title == null) {
            closeSheet()
        }
        val titleView = requireView().findViewById<TextView>(R.id.sheetTitle)
        titleView.text = title

        requireView().findViewById<LinearLayout>(R.id.buttonGMS).setOnClickListener {
            listener?.selectGMS()
            closeSheet()
        }

        requireView().findViewById<LinearLayout>(R.id.buttonHMS).setOnClickListener {
            listener?.selectHMS()
            closeSheet()
        }
    }

    /**
     * Dismisses only when a dialog exists and is still showing, so a second call does nothing.
     */
    private fun closeSheet() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    companion object {
        fun show(activity: Activity, title: String, listener: Listener): SelectServiceDialog {
            val dialog = SelectServiceDialog()
            dialog.listener = listener
            val bundle = Bundle()
            bundle.putString("title", title)
            dialog.arguments = bundle
            // The activity must be an AppCompatActivity, or this cast throws ClassCastException.
            dialog.show((activity as AppCompatActivity).supportFragmentManager, null)
            return dialog
        }
    }



}
