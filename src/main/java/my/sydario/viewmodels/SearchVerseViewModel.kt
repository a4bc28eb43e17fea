/*
 * Renders one search hit as an Epoxy list item. Its title is built from the result number, surah
 * name, verse number and page. The verse translation is shown in the given language, with every
 * occurrence of each search word in bold red. Tapping the item stores the verse in CurrentData and
 * then opens SurahsActivity.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

import java.util.Locale

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.models.Verse
import my.sydario.screens.surah.SurahsActivity

abstract class SearchVerseViewModel
(private val activity: Activity, private var verse: Verse, private val keywords: String, private val language: String) : EpoxyModelWithHolder<SearchVerseViewModel.ViewHolder>() {

    // Result number placed first into the search_result_title format; it stays 0 unless it is set
    // before binding.
    var count = 0

    override fun bind(holder: ViewHolder) {
        holder.title.text = activity.getString(R.string.search_result_title, count, verse.surah?.nameDisplay, verse.number, verse.pageNumber)

        // CurrentData is updated before the activity is opened, so the verse is already stored
        // when SurahsActivity is launched.
        holder.background.setOnClickListener {
            CurrentData.updateVerse(verse)

            SurahsActivity.open(activity)
        }

        val spannable = SpannableStringBuilder(verse.getTranslation(language))

        // Matching runs on a lowercased copy while spans go on the original text, so the search
        // ignores case and the found indices are used directly as span ranges.
        val text = verse.getTranslation(language).lowercase(Locale.getDefault())
        for (item in keywords.split(" ")) {
            val matchWord = item.lowercase(Locale.getDefault())

            // An empty word would match at every position and never end the search loop
            if (matchWord.isNotEmpty() && text.contains(matchWord)) {
                var startPosition = text.indexOf(matchWord)
                var endPosition = startPosition + matchWord.length
                spannable.setSpan(ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(StyleSpan(Typeface.BOLD), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Walks the remaining matches by searching from one past the last hit until
                // indexOf returns -1. For god in God is Great, God the spans cover 0 to 3 and 14
                // to 17.
                while (startPosition >= 0){
                    startPosition = text.indexOf(matchWord, startPosition + 1)

                    if (startPosition > 0) {
                        endPosition = startPosition + matchWord.length
                        spannable.setSpan(ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(StyleSpan(Typeface.BOLD), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        holder.description.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_search_verse
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    class ViewHolder : BaseEpoxyHolder() {
        val background: LinearLayout by bind(R.id.background_verse)
        val title: TextView by bind(R.id.title)
        val description: TextView by bind(R.id.description)
    }
}
