/*
 * Shows one verse's translation as a full-width Epoxy row, with a "[surah:number]" title above the
 * verse text in each selected translation language. The title and the text share a font size and
 * colour taken from CurrentData. The language list comes from UserSettings, with the app language
 * list as the fallback.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.text.SpannableStringBuilder
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.Utils.isValid
import my.sydario.models.Verse

class MathuratTranslationViewModel(private var verse: Verse,
                                   private var activity: Activity) : EpoxyModelWithHolder<MathuratTranslationViewModel.VerseViewHolder>() {


    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun bind(holder: VerseViewHolder) {
        holder.textTitle.text = "[" + verse.surah?.nameDisplay + ":" + verse.number + "]"
        // The size is 15 plus half the font step, so fontSize -2 gives 14.
        holder.textTitle.textSize = 15f + 0.5f * CurrentData.fontSize
        holder.translationTextView.textSize = 15f + 0.5f * CurrentData.fontSize
        holder.textTitle.setTextColor(CurrentData.fontMaksudColor)
        holder.translationTextView.setTextColor(CurrentData.fontMaksudColor)
        setMaksud(holder.translationTextView)
    }

    private fun setMaksud(maksudTextView: TextView) {

        // Blank entries are filtered out, but the fallback app language list below is used
        // unfiltered.
        var array = UserSettings.userTranslationLanguage.split(",").filter { it.isValid() }
        var builder = SpannableStringBuilder()
        if (array.isEmpty()) {
            array = UserSettings.userAppLanguage.split(",")
        }
        array.forEachIndexed { index, s ->
            builder.append(verse.getTranslation(s))
            // The separator goes only between entries, so two languages give "A\n\nB" with no
            // trailing blank line, unlike the page model's translation text.
            if (index != array.size - 1) {
                builder.append("\n\n")
            }

        }
        // The builder is set as a spannable buffer, so the view keeps any spans from the
        // translations.
        maksudTextView.setText(builder, TextView.BufferType.SPANNABLE)
    }

    override fun createNewHolder(): VerseViewHolder {
        return VerseViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_mathurat_translation
    }

    class VerseViewHolder : BaseEpoxyHolder() {
        val textTitle: TextView by bind(R.id.text_title)
        val translationTextView: TextView by bind(R.id.text_translation)
    }
}
