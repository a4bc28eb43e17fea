/*
 * Shows one Mathurat page as a full-width Epoxy row with three parts: a flowing row of word
 * images, an optional audio play button and the page's translation text. bind rebuilds all of
 * these each time from the Mathurat model, the global CurrentData font size and colours, and the
 * UserSettings language lists. One time-of-day suffix is chosen at the start of bind and used for
 * both the image names and the audio URL, so both pick the same morning or afternoon variant.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.os.AsyncTask
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.nex3z.flowlayout.FlowLayout

import java.util.Calendar
import java.util.Date

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.Utils.getMathuratMp3Url
import my.sydario.Utils.getStringWithResKey
import my.sydario.Utils.isValid
import my.sydario.Utils.toPx
import my.sydario.models.Mathurat

class MathuratImageViewModel(private val activity: Activity,
                             private val mathurat: Mathurat) : EpoxyModelWithHolder<MathuratImageViewModel.PageViewHolder>() {

    /**
     * Returning the full span count makes each page fill a whole grid row.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun bind(holder: PageViewHolder) {
        // Pages with an afternoon variant use "_pm" images and audio after noon
        var suffix = ""
        if (mathurat.hasPm) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // Only the AM/PM half of the current clock is read. The suffix is fixed for this bind,
            // so tapping play after noon on a row bound before noon still requests the morning
            // audio.
            val amPm = calendar.get(Calendar.AM_PM)
            if (amPm == Calendar.PM) {
                suffix = "_pm"
            }
        }
        // Holders are reused, so the old word views are cleared first. Without this, each rebind
        // would add another full set of images.
        holder.chipsBoxLayout.removeAllViews()


        // Indices run from 1 to imageCount - 1. An imageCount of 4 gives three images, and an
        // imageCount of 1 or less gives no images and no spacer.
        for (i in 1 until mathurat.imageCount) {
            val wordView = View.inflate(activity, R.layout.mathurat_word, null) as RelativeLayout
            val wordImage = wordView.findViewById<ImageView>(R.id.background)
            // Resource names take the form m_<page>_<index><suffix>. For example, page 3, index 2
            // in the afternoon gives m_3_2_pm.
            val res = activity.resources.getIdentifier("m_${mathurat.page}_$i$suffix", "drawable",
                    activity.packageName)
            Glide.with(activity).load(res).override(200, 200).into(wordImage)
            var addValue = 2
            if (CurrentData.fontSize > 0) {
                addValue = 3
            }
            // A positive font size adds 3 dp per step, and any other size adds 2 dp per step. So
            // fontSize 0 gives 58 dp, 2 gives 64 dp and -2 gives 54 dp.
            var heightDp = (58 + CurrentData.fontSize * addValue).toInt()
            wordImage.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            wordImage.layoutParams.height = heightDp.toPx(activity)

            wordImage.requestLayout()
            wordImage.setColorFilter(CurrentData.fontVerseColor)
            holder.chipsBoxLayout.addView(wordView)

            // Trailing blank spacer after the last image
            if (i == mathurat.imageCount - 1) {
                val spacer = View.inflate(activity, R.layout.word_text, null) as LinearLayout
                val spacerText = spacer.findViewById<TextView>(R.id.text)
                spacerText.text = "\u2800\u2800\u2800\u2800 "
                holder.chipsBoxLayout.addView(spacer)
            }
        }
        if (mathurat.mp3FileId != 0) {
            holder.play.visibility = View.VISIBLE
            holder.play
                    .setOnClickListener {
                        // While the application-wide snackbar is shown, a tap only shows a warning
                        // toast and starts no new PlayAudio task.
                        if (AppApplication.snackbar != null && AppApplication.snackbar!!.isShown) {
                            Utils.showWarningToastWithStatus("Tunggu sehingga selesai terlebih dahulu atau batalkan")
                        } else {
                            PlayAudio(true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mathurat.mp3FileId.getMathuratMp3Url(suffix))
                        }
                    }


        } else {
            holder.play.visibility = View.GONE
        }


        // Blank entries are dropped from the translation list. If none remain, the app language
        // list is used without that filtering.
        var translationArray = UserSettings.userTranslationLanguage.split(",").filter { it.isValid() }
        if (translationArray.isEmpty()) {
            translationArray = UserSettings.userAppLanguage.split(",")
        }
        var translationText = SpannableStringBuilder()
        translationArray.forEach {
            // A missing key falls back to the general empty string. Only valid texts are added,
            // each followed by a blank line, so the result always ends with one.
            val text = getStringWithResKey(activity,
                    "mathurats_page_" + mathurat.page + "_translation_$it",
                            R.string.general_empty_string)
            if (text.isValid()) {
                translationText.append(text)
                translationText.append("\n\n")
            }
        }

        holder.translationTextView.text = translationText


        // The size grows by half a unit per font step, so fontSize 2 gives 16.
        holder.translationTextView.textSize = 15f + 0.5f * CurrentData.fontSize
        holder.translationTextView.setTextColor(CurrentData.fontMaksudColor)


    }


    override fun createNewHolder(): PageViewHolder {
        return PageViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_mathurat_image
    }

    class PageViewHolder : BaseEpoxyHolder() {
        val chipsBoxLayout: FlowLayout by bind(R.id.chips_box_layout)
        val play: ImageView by bind(R.id.play)
        val translationTextView: TextView by bind(R.id.text_translation)
    }
}
