/*
 * Bottom sheet that reads the current playback and display settings from CurrentData, shows them,
 * and writes user changes straight back into CurrentData. Choosing a reciter goes through
 * QariDialog, which rewrites the reciter fields and then calls Utils.stopPlaying. The font size
 * buttons and the two switches each announce their change by posting an AppEvents object on the
 * default EventBus, so subscribers can react without holding a reference to this sheet.
 */
package my.sydario.widgets.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.Utils
import my.sydario.events.AppEvents

import org.greenrobot.eventbus.EventBus

class QuranSettingsDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * The activity must be an AppCompatActivity; any other Activity makes the cast throw
         * ClassCastException.
         */
        fun show(activity: Activity): QuranSettingsDialog {
            val bottomSheetDialog = QuranSettingsDialog()
            bottomSheetDialog.show((activity as AppCompatActivity).supportFragmentManager, null)
            return bottomSheetDialog
        }
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated once the views exist.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.quran_settings_dialog_layout, container, false)
    }

    var fontSize = 0.0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //QARI INFO
        val qariText = view.findViewById<TextView>(R.id.qariName)
        // Every label and switch is filled from CurrentData each time the view is created, so
        // reopening the sheet shows the latest values.
        qariText.text = CurrentData.playingQariName

        val selectQariBtn = view.findViewById<RelativeLayout>(R.id.selectQariBtn)
        selectQariBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // QariDialog is shown through the activity's framework fragment manager, on top of
                // this sheet.
                QariDialog.open(requireActivity(), object : QariDialog.Listener {
                    override fun onSelectQari(qari: QariDialog.Qari) {
                        qariText.text = qari.nameDisplay
                        CurrentData.playingQariName = qari.nameDisplay
                        // alafasy maps to an empty playingQari and the base verses_audio path; any
                        // other name, for example sudais, gives /sudais and
                        // all_verses_audio/sudais.
                        if (qari.name == "alafasy") {
                            CurrentData.playingQari = ""
                            CurrentData.playingQariUrl = "verses_audio"
                        } else {
                            CurrentData.playingQari = "/${qari.name}"
                            CurrentData.playingQariUrl = "all_verses_audio/${qari.name}"
                        }
                        // The index, name and paths are all stored before stopPlaying is called.
                        CurrentData.playingQariIndex = qari.index
                        Utils.stopPlaying()
                    }
                })
            }
        })

        //FONT SIZE
        val textSize = view.findViewById<TextView>(R.id.textSize)
        textSize.text = CurrentData.fontSize.toString()

        val minusBtn = view.findViewById<RelativeLayout>(R.id.minusBtn)
        minusBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Lower bound: at -8 the tap is ignored, so from -7 one tap reaches -8 and further
                // taps do nothing; the add button has no matching upper bound.
                if (CurrentData.fontSize <= -8f) return
                CurrentData.fontSize -= 1f
                updateFont(textSize)
            }
        })

        val addBtn = view.findViewById<RelativeLayout>(R.id.addBtn)
        addBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CurrentData.fontSize += 1f
                updateFont(textSize)
            }
        })

        //TAJWID
        val tajwidSwitch = view.findViewById<SwitchCompat>(R.id.tajwidSwitch)
        // isChecked is set before the listener is attached, so restoring the saved state does not
        // post an update event.
        tajwidSwitch.isChecked = CurrentData.displayTajwid

        tajwidSwitch.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                CurrentData.displayTajwid = isChecked
                // The flag is already written to CurrentData when the event is sent.
                EventBus.getDefault().post(AppEvents.UpdateTajwidDisplay())
            }
        })

        //WAQF IBTIDA
        val waqafIbtidaSwitch = view.findViewById<SwitchCompat>(R.id.waqafIbtidaSwitch)
        waqafIbtidaSwitch.isChecked = CurrentData.displayWIRule

        waqafIbtidaSwitch.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                CurrentData.displayWIRule = isChecked
                // Posts the same UpdateTajwidDisplay event as the tajwid switch, after storing its
                // own flag.
                EventBus.getDefault().post(AppEvents.UpdateTajwidDisplay())
            }
        })
    }

    /**
     * Shared by both font buttons: refreshes the label from CurrentData, then posts
     * UpdateFontSize.
     */
    fun updateFont(textSize: TextView) {
        textSize.text = CurrentData.fontSize.toString()
        EventBus.getDefault().post(AppEvents.UpdateFontSize())
    }
}
