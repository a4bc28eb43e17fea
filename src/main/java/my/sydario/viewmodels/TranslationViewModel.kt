/*
 * Shows one verse as a row: its words go into a flow layout in arrangement order with the Quran
 * font, and a translation block sits below. Each bind reads the global display state from
 * CurrentData and UserSettings again, so a rebind picks up changes to font size, colours, tajwid,
 * waqaf display or chosen languages. The bind step also wires the play, bookmark, share and notes
 * buttons for the row's verse. The translation text is built by the private setMaksud extension,
 * which runs after the font size and colour for that text are set.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Typeface
import android.os.AsyncTask
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.nex3z.flowlayout.FlowLayout

import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.ShareUtils
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.getVerseMp3Url
import my.sydario.Utils.isValid
import my.sydario.Utils.translationSourceDisplay
import my.sydario.adapters.SurahAdapter
import my.sydario.models.BookmarkType
import my.sydario.models.Verse
import my.sydario.models.Word
import my.sydario.screens.note.NotesActivity
import my.sydario.widgets.dialog.BookmarkDialog

class TranslationViewModel(private var verse: Verse, private var activity: Activity, private var parentAdapter: SurahAdapter) : EpoxyModelWithHolder<TranslationViewModel.VerseViewHolder>() {

    private var showEnglish = false
    private var isFirstLoad = true

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_translation
    }

    override fun bind(holder: VerseViewHolder) {

        // While the global snackbar is showing, a new request only gets a warning. Otherwise the
        // verse id is stored as the playing item and the MP3 URL is fetched on the shared thread
        // pool rather than the serial AsyncTask executor.
        holder.playButton.setOnClickListener {
            if (AppApplication.snackbar != null && AppApplication.snackbar!!.isShown) {
                Utils.showWarningToastWithStatus("Tunggu sehingga selesai terlebih dahulu atau batalkan")
            } else {
                CurrentData.playingSurah = verse.id
                PlayAudio(true).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, verse.id.getVerseMp3Url())
            }
        }

        val typeface = Typeface.createFromAsset(activity.assets, "fonts/me_quran.ttf")
        // Recycled holders still hold the word views of an earlier verse, so without this clear
        // the words would pile up.
        holder.chipsBoxLayout.removeAllViews()

        // fill chips
        val sortedWords = verse.words.sortedBy { it.arrangement }
        // Words whose spannable is empty are skipped and get no view.
        for (word in sortedWords) {
            if (word.spannable.isNotEmpty()) {
                val wordLayout = View.inflate(activity, R.layout.word_text, null) as LinearLayout
                val wordTextView = wordLayout.findViewById<TextView>(R.id.text)

                // waqaf and ibtida highlighting
                if (CurrentData.displayWIRule) {
                    // waqaf is read as comma-separated fields and needs at least two of them. A
                    // first field of "1" gives the ibtida background, "2" gives the waqaf
                    // background, and anything else gives the page colour. For example "2,e" is
                    // shaded as waqaf.
                    val waqafColorFull = word.waqaf.split(",")
                    val wIcolor: Boolean = waqafColorFull[1].contains("e")
                    if (waqafColorFull[0] == "1") {
                        wordLayout.setBackgroundColor(AppApplication.context.resources.getColor(R.color.background_ibtida))
                    } else if (waqafColorFull[0] == "2") {
                        wordLayout.setBackgroundColor(AppApplication.context.resources.getColor(R.color.background_waqaf))
                    } else {
                        wordLayout.setBackgroundColor(CurrentData.backgroundPageColor)
                    }
                }

                // The same word either keeps its tajwid colour spans or shows the uncoloured
                // version.
                if (CurrentData.displayTajwid) {
                    wordTextView.setText(word.spannable, TextView.BufferType.SPANNABLE)
                } else {
                    wordTextView.setText(word.plainSpannable, TextView.BufferType.SPANNABLE)
                }

                // A valid Uthmani text opens the tajwid detail for that word. Otherwise the simple
                // text is sent to the waqaf explanation.
                wordTextView.setOnClickListener {
                    if (word.textUthmani.isValid()) {
                        Utils.showTajwid(activity, word)
                    } else {
                        Utils.showWaqaf(activity, word.textSimple)
                    }
                }

                wordTextView.typeface = typeface
                // The word size is the user font size plus 22 sp, so fontSize 4 gives 26 sp.
                wordTextView.textSize = CurrentData.fontSize + 22f
                holder.chipsBoxLayout.addView(wordLayout)
            }
        }

        holder.bookmarkButton.setOnClickListener {

            // On confirmation the verse is saved as a PAGE bookmark, the icon turns orange at once
            // and the adapter is told so other rows can refresh.
            BookmarkDialog.show(activity, verse, object : BookmarkDialog.Listener {
                override fun onBookmarked(id: String) {
                    BookmarkUtils.saveBookmark(verse, BookmarkType.PAGE, id, activity)
                    holder.bookmarkButton.setColorFilter(
                            AppApplication.context.resources.getColor(R.color.orange))
                    parentAdapter.notifyChanges()
                }
            })
        }

        // bookmarkedAyats is a comma-separated id list, and matching whole elements means id 12
        // does not match 112.
        if (UserSettings.bookmarkedAyats.split(",").contains(verse.id.toString())) {
            holder.bookmarkButton.setColorFilter(
                    AppApplication.context.resources.getColor(R.color.orange)
            )

        } else {
            holder.bookmarkButton.setColorFilter(
                    AppApplication.context.resources.getColor(R.color.text_gray)
            )
        }

        holder.shareButton.setOnClickListener {
            // For surah 2 verse 255 this gives the base URL followed by "/2-255". A null surah
            // puts the text "null" into the link.
            ShareUtils.shareLink(activity, Constants.SHARE_WEB_URL + "/" + verse.surah?.id + "-" + verse.number)
        }

        // Translation text grows at half the rate of the Arabic, so fontSize 4 gives 17 sp.
        holder.maksudTextView.textSize = (15f + CurrentData.fontSize * 0.5).toFloat()
        holder.maksudTextView.setTextColor(CurrentData.fontMaksudColor)
        holder.lineSeparator.setBackgroundColor(CurrentData.lineSeparatorColor)

        holder.maksudTextView.setMaksud()

        holder.viewNotesButton.setOnClickListener {
            // Playback stops before anything else, whether the user goes to the notes screen or to
            // the login prompt.
            Utils.stopPlaying()
            if (HafizSettings.isAnonymousUser) {
                Utils.showLoginSnackbar(activity)
            } else {
                NotesActivity.open(activity, HafizSettings.hafizUserName, verse)
            }
        }
    }

    /**
     * Fills the text with the translation of each chosen language in turn. The verse reference
     * goes only before the first one, and a coloured source line follows each translation only
     * when more than one language is shown. For "en,ms" the result is "[Name:1] T1", "- source1",
     * a blank line, "T2", "- source2".
     */
    private fun TextView.setMaksud() {
        // show translation
        val userTranslationsLang = UserSettings.userTranslationLanguage.split(",").filter { it.isValid() }

        val spannable = SpannableStringBuilder()

        // When no valid translation language is set, the app language list is used instead, and
        // that list is not filtered.
        val translationList = userTranslationsLang.ifEmpty {
            return@ifEmpty UserSettings.userAppLanguage.split(",")
        }

        for ((index, it) in translationList.withIndex()) {
            val translation = verse.getTranslation(it)
            if (spannable.isEmpty()) {
                spannable.append("[${verse.surah?.nameDisplay}:${verse.number}] ")
            }

            // add translation
            spannable.append(translation)

            // add source
            if (translationList.size > 1) {
                spannable.append("\n")
                // The start is taken before the append, so the primary colour covers only the
                // source line and not the translation.
                val start = spannable.length
                spannable.append("- " + it.translationSourceDisplay())

                spannable.setSpan(
                        ForegroundColorSpan(activity.resources.getColor(R.color.colorPrimary)),
                        start,
                        spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // add whitespace
            if (index != translationList.size - 1) {
                spannable.append("\n\n")
            }
        }

        setText(spannable, TextView.BufferType.SPANNABLE)
    }

    override fun createNewHolder(): VerseViewHolder = VerseViewHolder()

    /**
     * The fields are declared as bind delegates on the shared holder base, one for each view id.
     */
    class VerseViewHolder : BaseEpoxyHolder() {
        val playButton: ImageView by bind(R.id.play)
        val bookmarkButton: ImageView by bind(R.id.bookmark)
        val shareButton: ImageView by bind(R.id.share)
        val viewNotesButton: ImageView by bind(R.id.view_notes)
        val chipsBoxLayout: FlowLayout by bind(R.id.chips_box_layout)
        val maksudTextView: TextView by bind(R.id.text_maksud)
        val lineSeparator: View by bind(R.id.line_separator)
    }

    /**
     * Each verse takes the full grid width.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
}
