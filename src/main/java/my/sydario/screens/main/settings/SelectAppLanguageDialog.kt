/*
 * Bottom sheet that offers three app languages and reports the choice through a Listener. show
 * builds the fragment, stores the title in its arguments, attaches the listener and displays it.
 * onViewCreated then sets the title and wires each language row to call the listener with a
 * language code and close the sheet.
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

class SelectAppLanguageDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * The activity must be an AppCompatActivity, since the cast used to reach
         * supportFragmentManager throws otherwise; the sheet is shown with no tag.
         */
        fun show(
            activity: Activity,
            title: String,
            listener: SelectAppLanguageDialog.Listener
        ): SelectAppLanguageDialog {

            val fragment = SelectAppLanguageDialog()
            fragment.listener = listener
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            fragment.show((activity as AppCompatActivity).supportFragmentManager, null)
            return fragment
        }
    }

    interface Listener {
        fun languageSelected(lang: String)
    }

    /**
     * Set only by show and not kept in the arguments, so an instance built any other way has no
     * listener and its buttons just close the sheet.
     */
    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_app_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the title stored by show; requireArguments throws if the fragment was given no
        // arguments.
        val title = requireArguments().getString("title")
        if (title == null) {
            closeSheet()
        }
        val sheetTitle = requireView().findViewById<TextView>(R.id.sheetTitle)
        sheetTitle.text = title
        requireView().findViewById<LinearLayout>(R.id.buttonMS)
            .setOnClickListener(View.OnClickListener {
                // The codes passed are "ms", "id" and "en"; each click calls the listener before
                // the sheet closes.
                listener?.languageSelected("ms")
                closeSheet()
            })
        requireView().findViewById<LinearLayout>(R.id.buttonID)
            .setOnClickListener(View.OnClickListener {
                listener?.languageSelected("id")
                closeSheet()
            })
        requireView().findViewById<LinearLayout>(R.id.buttonEN)
            .setOnClickListener(View.OnClickListener {
                listener?.languageSelected("en")
                closeSheet()
            })
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling this again does nothing.
     */
    private fun closeSheet() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
