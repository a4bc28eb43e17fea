/*
 * Shows a list of reciters in a titleless, cancelable dialog and reports the tapped one to a
 * Listener supplied by the caller. open builds the fragment, stores the listener and shows it
 * through the activity's framework fragment manager. onCreateDialog then fills mQaries with a
 * fixed set of Qari entries and binds them through QariAdapter. Each row's click handler closes
 * the dialog first and then passes that row's Qari to the listener, so the listener runs after the
 * dialog is dismissed.
 */
package my.sydario.widgets.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import my.sydario.R

class QariDialog : DialogFragment() {

    /**
     * Created in onCreateDialog and null before that.
     */
    private var mAdapter: QariAdapter? = null
    /**
     * Filled by onCreateDialog and handed to the adapter as its backing list.
     */
    private val mQaries = ArrayList<Qari>()

    /**
     * Set by open before the dialog is shown; if it stays null, tapping a row neither dismisses
     * the dialog nor reports anything.
     */
    internal var listener: Listener? = null

    interface Listener {
        fun onSelectQari(qari: Qari)
    }

    /**
     * Binds each Qari to an item_surah row and recycles rows through a ViewHolder kept in the
     * view's tag.
     */
    inner class QariAdapter(context: Context, qaries: ArrayList<Qari>) : ArrayAdapter<Qari>(context, 0, qaries) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Get the data item for this position
            val item = getItem(position)
            // Check if an existing view is being reused, otherwise inflate the view
            val view: View
            val holder: ViewHolder
            // A new row stores its holder as the tag, so a recycled convertView can reuse it
            // without repeating the findViewById lookups.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_surah, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            holder.titleTextView.text = item?.nameDisplay
            // The size is printed as the raw Double, so an entry of 0.90 shows as 0.9.
            holder.titleTextDetails.text = "Jumlah saiz bacaan: ${item?.size}GB"

            // The click handler is set again on every bind because a recycled row would otherwise
            // keep the handler, and the captured item, from the position it showed last.
            holder.backgroundView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (listener != null) {
                        // This is the enclosing fragment's Dialog, reached from the inner adapter
                        // class.
                        val dialog = dialog
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }

                        if (item != null) {
                            listener?.onSelectQari(item)
                        }
                    }
                }
            })
            return view
        }

        inner class ViewHolder(internal var backgroundView: View) {
            val titleTextView: TextView
            val titleTextDetails: TextView

            init {
                this.titleTextView = backgroundView.findViewById(R.id.text_title)
                this.titleTextDetails = backgroundView.findViewById(R.id.text_details)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_qari, null)
        val dialog = super.onCreateDialog(savedInstanceState)

        val listView = view.findViewById<ListView>(R.id.list_view)
        // Entries are added in display order, not index order: index 11 sits between 6 and 7, so
        // from that row on a row's position no longer matches its Qari.index.
        mQaries.add(Qari(0, "alafasy", "Mishari Rashid al-`Afasy", 1.71))
        mQaries.add(Qari(1, "abdulbaset_mujawwad", "AbdulBaset AbdulSamad (Mujawwad)", 3.38))
        mQaries.add(Qari(2, "abdulbaset_murattal", "AbdulBaset AbdulSamad (Murattal)", 0.90))
        mQaries.add(Qari(3, "sudais", "Abdur-Rahman as-Sudais", 1.81))
        mQaries.add(Qari(4, "shatri", "Abu Bakr al-Shatri", 1.41))
        mQaries.add(Qari(5, "rifai", "Hani ar-Rifai", 2.15))
        mQaries.add(Qari(6, "husary", "Mahmoud Khalil Al-Husary", 1.23))
        mQaries.add(Qari(11, "husary_muallim", "Mahmoud Khalil Al-Husary (Muallim)", 2.75))
        mQaries.add(Qari(7, "minshawi_mujawwad", "Mohamed Siddiq al-Minshawi (Mujawwad)", 4.91))
        mQaries.add(Qari(8, "minshawi_murattal", "Mohamed Siddiq al-Minshawi (Murattal)", 1.66))
        mQaries.add(Qari(9, "shuraym", "Sa`ud ash-Shuraym", 1.05))
        mQaries.add(Qari(10, "mohammad_al_tablaway", "Mohamed al-Tablawi", 1.70))

        mAdapter = QariAdapter(activity, mQaries)
        listView.adapter = mAdapter

        // A window feature has to be requested before setContentView, so this call comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onDestroyView() {
        val dialog = dialog
        // Only for a retained instance, the dismiss message is cleared before the view is torn
        // down, so that teardown does not deliver the dialog's dismiss message.
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Describes one reciter: index is the number handed back to the caller, name is the key the
     * caller uses to build audio paths, nameDisplay is the row title, and size is the number shown
     * before GB.
     */
    class Qari {
        var index: Int = 0
        var name: String
        var nameDisplay: String
        var size: Double = 0.0

        constructor(index: Int, name: String, nameDisplay: String, size: Double) {
            this.index = index
            this.name = name
            this.nameDisplay = nameDisplay
            this.size = size
        }
    }

    companion object {
        /**
         * Shows the dialog at once and returns it; the listener is assigned before show, so it is
         * in place before any row can be tapped.
         */
        fun open(activity: Activity, listener: Listener): QariDialog {
            val menuDialog = QariDialog()
            menuDialog.setCancelable(true)
            menuDialog.listener = listener
            menuDialog.show(activity.fragmentManager, null)
            return menuDialog
        }
    }
}
