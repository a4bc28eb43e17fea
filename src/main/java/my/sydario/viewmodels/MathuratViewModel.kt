/*
 * Renders one Verse as an Epoxy list item in one of three modes: a surah heading, a bismillah
 * line, or a flowing row of word chips. bind() reads the font size and verse color from
 * CurrentData on every call, so a rebind picks up changed settings. Tapping a word chip opens a
 * tajwid or waqaf dialog. Tapping a verse-number badge starts audio playback through PlayAudio
 * unless a snackbar is showing. PageViewHolder binds the four views, and getSpanSize makes each
 * item fill the whole row.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Typeface
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.nex3z.flowlayout.FlowLayout

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.Utils
import my.sydario.Utils.getVerseMp3Url
import my.sydario.Utils.isValid
import my.sydario.Utils.toArabicNo
import my.sydario.Utils.toPx
import my.sydario.models.Verse

class MathuratViewModel(
        private var verse: Verse,
        private var activity: Activity,
        private var page: Int,
) :
        EpoxyModelWithHolder<
                MathuratViewModel.PageViewHolder
                >() {

    override fun bind(holder: PageViewHolder) {
        val face = Typeface.createFromAsset(activity.assets, "fonts/me_quran.ttf")

        // A verse with no words is a header row: isBismillah chooses between the bismillah text
        // and the surah heading, and the chip box is emptied and hidden either way.
        if (verse.words.isEmpty()) {
            holder.chipsBoxLayout.visibility = View.GONE
            holder.chipsBoxLayout.removeAllViews()
            if (!verse.isBismillah) {
                holder.bismillahTextView.visibility = View.GONE
                holder.surahLayout.visibility = View.VISIBLE
                // For surah id 2 this reads "2. <nameDisplay> : <type>"; if surah is null, each
                // part becomes the text "null".
                holder.surahTextView.text =
                        verse.surah?.id.toString() +
                                ". " +
                                verse.surah?.nameDisplay.toString() +
                                " : " +
                                verse.surah?.type
                holder.surahTextView.setTextColor(
                        CurrentData.fontVerseColor
                )
            } else {
                holder.bismillahTextView.visibility = View.VISIBLE
                holder.surahLayout.visibility = View.GONE
                val bismillahFace =
                        Typeface.createFromAsset(
                                activity.assets,
                                "fonts/me_quran.ttf"
                        )
                holder.bismillahTextView.typeface =
                        bismillahFace
                // Text size is 22 plus the font-size offset, so fontSize 4 gives 26 sp; word chips
                // use the same rule.
                holder.bismillahTextView.textSize =
                        22 +
                                CurrentData.fontSize.toFloat()
                holder.bismillahTextView.setTextColor(
                        CurrentData.fontVerseColor
                )
            }
        } else {
            holder.chipsBoxLayout.visibility = View.VISIBLE
            // Holders are recycled, so chips left from a previously bound verse must be removed
            // before new ones are added.
            holder.chipsBoxLayout.removeAllViews()
            holder.bismillahTextView.visibility = View.GONE
            holder.surahLayout.visibility = View.GONE

            // Chips are laid out in ascending arrangement order, whatever order verse.words holds
            // them in.
            val words = verse.words.sortedBy { it.arrangement }

            for ((index, word) in words.withIndex()) {
                // A word with empty spannable text is rendered as a numbered verse badge instead
                // of a text chip.
                if (word.spannable.isNotEmpty()) {
                    val textBox =
                            View.inflate(activity, R.layout.word_text, null) as LinearLayout
                    val wordText = textBox.findViewById<TextView>(R.id.text)
                    wordText.setText(word.spannable, TextView.BufferType.SPANNABLE)

                    // If textUthmani passes isValid, the tajwid dialog gets the whole word;
                    // otherwise the waqaf dialog gets only textSimple.
                    wordText.setOnClickListener {
                        if (word.textUthmani.isValid()) {
                            Utils.showTajwid(activity, word)
                        } else {
                            Utils.showWaqaf(activity, word.textSimple)
                        }
                    }
                    wordText.typeface = face
                    wordText.textSize = 22 +
                            CurrentData.fontSize.toFloat()
                    holder.chipsBoxLayout.addView(textBox)
                } else {
                    val verseNoBox =
                            View.inflate(
                                    activity,
                                    R.layout.verse_number,
                                    null
                            ) as RelativeLayout
                    val verseNoBg =
                            verseNoBox.findViewById<ImageView>(R.id.verse_background)
                    val verseNo = verseNoBox.findViewById<TextView>(R.id.verse_number)
                    // The badge side grows by twice the font-size offset: fontSize 4 gives 48 + 8
                    // = 56 dp, which toPx converts to pixels for both the image and the label.
                    val dp = (48 + CurrentData.fontSize.plus(CurrentData.fontSize)).toInt()

                    verseNoBg.layoutParams.width = dp.toPx(activity)
                    verseNoBg.layoutParams.height = dp.toPx(activity)
                    // requestLayout is needed for the changed layoutParams width and height to be
                    // applied.
                    verseNoBg.requestLayout()
                    verseNoBg.setColorFilter(CurrentData.fontVerseColor)

                    verseNo.layoutParams.width = dp.toPx(activity)
                    verseNo.layoutParams.height = dp.toPx(activity)
                    verseNo.requestLayout()
                    verseNo.setTextColor(CurrentData.fontVerseColor)

                    verseNo.text = word.verseNumber.toString().toArabicNo()
                    verseNo.textSize = 15 +
                            CurrentData.fontSize.toFloat()
                    verseNo.setOnClickListener {
                        // While a snackbar is visible, a tap only shows a warning toast, so no new
                        // playback starts until it is gone.
                        if (AppApplication.snackbar != null && AppApplication.snackbar!!.isShown) {
                            Utils.showWarningToastWithStatus(
                                    "Tunggu sehingga selesai terlebih dahulu atau batalkan",
                            )
                        } else {
                            // playingSurah is set to this verseId before the task starts; the task
                            // runs on AsyncTask's thread pool with the URL from getVerseMp3Url.
                            CurrentData.playingSurah = word.verseId
                            PlayAudio(true)
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            word.verseId.getVerseMp3Url(),
                                    )
                        }
                    }
                    holder.chipsBoxLayout.addView(verseNoBox)
                    // Blank spacer after the last verse number
                    if (index == words.size - 1) {
                        // The spacer is added only when the last sorted item is a verse badge; a
                        // final word chip gets none.
                        val spacer =
                                View.inflate(activity, R.layout.word_text, null) as LinearLayout
                        val wordText = spacer.findViewById<TextView>(R.id.text)
                        wordText.text = "\u2800\u2800\u2800\u2800"
                        holder.chipsBoxLayout.addView(spacer)
                    }
                }
            }
        }
    }

    override fun createNewHolder(): PageViewHolder {
        return PageViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_mathurat
    }

    class PageViewHolder : BaseEpoxyHolder() {

        val surahLayout: LinearLayout by bind(R.id.surah_layout)
        val surahTextView: TextView by bind(R.id.surah)
        val bismillahTextView: TextView by bind(R.id.bismillah)
        val chipsBoxLayout: FlowLayout by bind(R.id.chips_box_layout)
    }

    // Returning totalSpanCount makes every verse item span the full grid width.
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
}
