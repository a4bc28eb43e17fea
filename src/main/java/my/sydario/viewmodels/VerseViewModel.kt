/*
 * Binds one verse into a recycled Epoxy row: the juz and page labels, the play, bookmark, share
 * and notes buttons, one chip per word, the verse number and the stacked translations. bind reads
 * the shared settings in CurrentData and UserSettings on every call, so a row shows the settings
 * in force when it was last bound, and later changes reach it only through a rebind. While the
 * player snackbar is shown and this verse is playing, each chip starts a 100 ms loop in
 * refreshColor that highlights the word whose time range covers CurrentData.playingTime. unbind
 * clears the chips, and a loop stops at its next tick once its chip has left the row or playback
 * ends.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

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
import my.sydario.Utils.toPx
import my.sydario.Utils.toArabicNo
import my.sydario.Utils.translationSourceDisplay
import my.sydario.adapters.SurahAdapter
import my.sydario.models.BookmarkType
import my.sydario.models.Verse
import my.sydario.models.Word
import my.sydario.screens.note.NotesActivity
import my.sydario.widgets.dialog.BookmarkDialog

import org.apmem.tools.layouts.FlowLayout

/**
 * The activity supplies strings, dialogs and the font asset, and the parent adapter is asked to
 * refresh after a bookmark is saved.
 */
class VerseViewModel(
    verse: Verse,
    private var previousVerse: Verse?,
    private var activity: Activity,
    private var parentAdapter: SurahAdapter
) : EpoxyModelWithHolder<VerseViewModel.VerseViewHolder>() {

    var verse: Verse = verse
        private set

    /**
     * Fallback colouring for any word that is not highlighted: coloured tajwid spans when the
     * global flag is on, plain spans otherwise.
     */
    private fun setWordColor(textView: TextView, word: Word) {
        if (CurrentData.displayTajwid) {
            textView.setText(word.spannable, TextView.BufferType.SPANNABLE)
        } else {
            textView.setText(word.plainSpannable, TextView.BufferType.SPANNABLE)
        }
    }

    override fun bind(holder: VerseViewHolder) {
        // Bismillah rows never show the juz or page labels, even when the verse's flags ask for
        // them.
        if (verse.showJuzNo && !verse.isBismillah) {
            holder.juzuk.visibility = View.VISIBLE
            holder.juzuk.text = activity.getString(R.string.verse_hizh, verse.juzNumber, verse.hizbNumber, verse.rubNumber)
        } else {
            holder.juzuk.visibility = View.GONE
        }
        if (verse.showPageNo && !verse.isBismillah) {
            holder.pageNumber.visibility = View.VISIBLE
            holder.pageNumber.text = activity.getString(R.string.verse_page_number, verse.pageNumber)
        } else {
            holder.pageNumber.visibility = View.GONE
        }
        holder.verseImage.setColorFilter(CurrentData.fontVerseColor)
        holder.playButton.setOnClickListener {
            // A shown snackbar means playback controls are already up, so a second start is
            // refused with a warning.
            if (AppApplication.snackbar?.isShown == true) {
                Utils.showWarningToastWithStatus(activity.getString(R.string.verse_warning_play_button))
                return@setOnClickListener
            }
            // playingSurah is set before the audio starts so that later binds can tell which verse
            // to highlight.
            CurrentData.playingSurah = verse.id
            PlayAudio(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verse.id.getVerseMp3Url())
        }
        holder.bookmarkButton.setOnClickListener {
            BookmarkDialog.show(activity, verse, object : BookmarkDialog.Listener {
                override fun onBookmarked(id: String) {
                    BookmarkUtils.saveBookmark(verse, BookmarkType.VERSE, id, activity)
                    // Tints at once so the button shows the new state before the adapter's refresh
                    // rebinds the row.
                    holder.bookmarkButton.setColorFilter(AppApplication.context.resources.getColor(R.color.orange))
                    // notify the surah since we're changing bookmark status
                    parentAdapter.notifyChanges()
                }
            })
        }
        // bookmarkedAyats is a comma-separated id list, and the check matches whole elements: for
        // "5,123", id 12 is not found, because "12" only appears inside "123".
        if (UserSettings.bookmarkedAyats.split(",").contains(verse.id.toString())) {
            holder.bookmarkButton.setColorFilter(AppApplication.context.resources.getColor(R.color.orange))
        } else {
            holder.bookmarkButton.setColorFilter(AppApplication.context.resources.getColor(R.color.text_gray))
        }
        holder.shareButton.setOnClickListener {
            // The link path is the surah id and the verse number joined by a dash, so surah 2
            // verse 255 ends in "/2-255".
            ShareUtils.shareLink(activity, "${Constants.SHARE_WEB_URL}/" + "${verse.surah?.id}-${verse.number}")
        }
        // One typeface instance is shared by every chip built in this bind.
        val typeface = Typeface.createFromAsset( activity.assets,  "fonts/me_quran.ttf")
        // remove all chips before the rebind or else a new chip will be added
        holder.chipsBoxLayout.removeAllViews()
        // index counts positions in the sorted list, including words with empty spans that get no
        // chip, and index 0 decides the highlight start in checkPlaying.
        verse.words.sortedBy { it.arrangement }.forEachIndexed { index, word ->
            if (word.spannable.isNotEmpty()) {
                val wordLayout = View.inflate(activity, R.layout.word_text, null) as LinearLayout
                val textView = wordLayout.findViewById<TextView>(R.id.text)
                val iconPlayRestart = wordLayout.findViewById<ImageView>(R.id.icon_play_restart)
                val iconPlayStart = wordLayout.findViewById<ImageView>(R.id.icon_play_start)
                val iconPause = wordLayout.findViewById<ImageView>(R.id.icon_pause)
                val lineSpacer = wordLayout.findViewById<View>(R.id.line_spacer)
                lineSpacer.setBackgroundColor(CurrentData.backgroundPageColor)
                // Icon size in dp is 10 plus half the font size, truncated: fontSize 5 gives 12.5,
                // so 12 dp, then converted to pixels; all three icons are then hidden.
                val sizeDp = (10 + CurrentData.fontSize * 0.5).toInt()
                iconPlayRestart.layoutParams.width = sizeDp.toPx(activity)
                iconPlayRestart.layoutParams.height = sizeDp.toPx(activity)
                iconPlayRestart.requestLayout()
                iconPlayStart.layoutParams.width = sizeDp.toPx(activity)
                iconPlayStart.layoutParams.height = sizeDp.toPx(activity)
                iconPlayStart.requestLayout()
                iconPause.layoutParams.width = sizeDp.toPx(activity)
                iconPause.layoutParams.height = sizeDp.toPx(activity)
                iconPause.requestLayout()
                iconPlayRestart.visibility = View.GONE
                iconPlayStart.visibility = View.GONE
                iconPause.visibility = View.GONE
                // waqaf is expected to hold at least two comma-separated fields, since the second
                // is read directly. A first field of "1" marks ibtida, "2" marks waqaf, and
                // anything else falls back to the page colour.
                if (CurrentData.displayWIRule) {
                    val wRule = word.waqaf.split(",")
                    val isKafi = wRule[1].contains("e")
                    val isHasan = wRule[1].contains("s")
                    if (wRule[0] == "1") {
                        wordLayout.setBackgroundColor(AppApplication.context.resources.getColor(R.color.background_ibtida))
                    } else if (wRule[0] == "2") {
                        wordLayout.setBackgroundColor(
                            if (wRule[1] == "e") AppApplication.context.resources.getColor(R.color.background_waqaf)
                            else AppApplication.context.resources.getColor(R.color.background_waqaf)
                        )
                    } else {
                        wordLayout.setBackgroundColor(CurrentData.backgroundPageColor)
                    }
                }
                // set color of text based on whether the playing verse is this verse or not
                if (AppApplication.snackbar?.isShown == true && CurrentData.playingSurah == verse.id && CurrentData.isPlaying) {
                    // Only the verse that is actually playing, with its snackbar shown, gets the
                    // timed highlight loop; every other row gets static colours.
                    checkPlaying(textView, word, index)
                } else {
                    setWordColor(textView, word)
                }

                // Words with valid Uthmani text open the tajwid detail; others show waqaf
                // information for their simple text.
                textView.setOnClickListener {
                    if (word.textUthmani.isValid()) {
                        Utils.showTajwid(activity, word)
                    } else {
                        Utils.showWaqaf(activity, word.textSimple)
                    }
                }
                textView.typeface = typeface
                // Word text size in sp is 22 plus the font size, so fontSize 4 gives 26.
                textView.textSize = 22.0F + CurrentData.fontSize
                holder.chipsBoxLayout.addView(wordLayout)
            }
        }


            // A Bismillah row has no verse number or action row.
            if (verse.isBismillah) {
                holder.verseItems.visibility = View.GONE
            } else {
                holder.verseItems.visibility = View.VISIBLE
                holder.verseNumber.text = verse.number.toString().toArabicNo()
                holder.verseNumber.setTextColor(CurrentData.fontVerseColor)
            }

        // Translation size is 15 plus half the font size, so fontSize 4 gives 17.
        holder.maksudTextView.textSize = (15.0F + CurrentData.fontSize * 0.5).toFloat()
        holder.juzuk.setTextColor(CurrentData.fontMaksudColor)
        holder.pageNumber.setTextColor(CurrentData.fontMaksudColor)
        holder.maksudTextView.setTextColor(CurrentData.fontMaksudColor)
        holder.lineSeparator.setBackgroundColor(CurrentData.lineSeparatorColor)
            setMaksud(holder.maksudTextView)
            holder.viewNotesButton.setOnClickListener {
                // Playback is stopped before leaving for notes, and anonymous users get a login
                // prompt instead.
                Utils.stopPlaying()
                if (HafizSettings.isAnonymousUser) {
                    Utils.showLoginSnackbar(activity)
                } else {
                    NotesActivity.open(activity, HafizSettings.hafizUserName, verse)
                }
            }

    }


    /**
     * Finds this word's timing for the current qari. Slashes are stripped from the name, and
     * "alafasy" is used if the result is not valid. For example, qari "/husary/" with sources
     * "alafasy,husary", starts "1.2,0.9" and ends "1.8,1.5" gives index 1, so start 0.9 and end
     * 1.5; an empty entry counts as 0. Any failure, such as a qari not in the list (index -1), a
     * shorter list or an unparsable number, leaves the word in normal colour with no loop.
     */
    private fun checkPlaying(textView: TextView, word: Word, index: Int) {
        try {
            val currentQari = CurrentData.playingQari.replace("/", "").let {
                if (it.isValid()) it else "alafasy"
            }
            // find the qari from list of qaris
            val qariIndex = word.audioSourceList.split(",").indexOf(currentQari)
            val startTime = if (word.audioTimeStartList.split(",")[qariIndex] == "")
                0.0F
            else word.audioTimeStartList.split(",")[qariIndex].toFloat()
            val endTime = if (word.audioTimeEndList.split(",")[qariIndex] == "")
                0.0F
            else word.audioTimeEndList.split(",")[qariIndex].toFloat()
            // The first word starts at 0 so that it is highlighted from the very beginning of the
            // verse audio.
            refreshColor(textView, word, if (index == 0) 0.0F else startTime, endTime)
        } catch (e: Exception) {
            setWordColor(textView, word)
        }
    }

    /**
     * Checks CurrentData.playingTime every 100 ms and reschedules itself after each check while
     * this verse plays and its chip is still in the row. A word is highlighted while the time is
     * between its start and end, both ends included.
     */
    private fun refreshColor(textView: TextView, word: Word, startWord: Float, endWord: Float) {
        // The no-argument Handler posts to the looper of the calling thread, which is the thread
        // bind runs on, so the view updates happen there.
        Handler().postDelayed({
            val currentTime = CurrentData.playingTime
            if (currentTime >= startWord && currentTime <= endWord) {
                textView.setText(word.getHighlightSpannable(activity), TextView.BufferType.SPANNABLE)
            } else {
                setWordColor(textView, word)
            }
            // A rebind removes the chip from the row, and playback starting or stopping rebinds
            // the rows, so that bind starts the checks the row needs then.
            if (CurrentData.isPlaying && CurrentData.playingSurah == verse.id && (textView.parent as View).parent != null) {
                refreshColor(textView, word, startWord, endWord)
            }
        }, 100)
    }

    private fun setMaksud(maksudTextView: TextView) {
        // Blank and invalid codes are dropped, so a setting such as "en,,ms" yields two
        // translations.
        val maksudList = UserSettings.userTranslationLanguage.split(",").filter { it.isValid() }

        val builder =  SpannableStringBuilder()
        // For "en,ms" on verse 3, the text becomes "3. <en text>", a coloured "- <en source>"
        // line, a blank line, then "<ms text>" and its coloured source line. A single language
        // gives only "3. <text>", with no source label.
        maksudList.forEachIndexed {
            index, value ->

                // get the maksud
                val maksud = verse.getTranslation(value)

                // if this is the first maksud we're adding, add verse number
                if (builder.isEmpty()) {
                    builder.append("${verse.number}. ")
                }

                builder.append(maksud)
                if (maksudList.size > 1) {
                    builder.append("\n")
                    // title for each section if there's more than one
                    val start = builder.length
                    builder.append("- ${value.translationSourceDisplay()}")
                    // Exclusive-exclusive keeps text appended later, the blank line and the next
                    // translation, from taking on the label colour.
                    builder.setSpan(ForegroundColorSpan(activity.resources.getColor (R.color.colorPrimary)), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // add new line to split each maksud translation, except the last one
                if (index != maksudList.size - 1) {
                    builder.append("\n\n")
                }

        }
        // An empty list leaves the builder empty, so the view is cleared as well as hidden.
        maksudTextView.setText(builder, TextView.BufferType.SPANNABLE)

        // hide the maksud section when there's nothing to show
        if (maksudList.isEmpty()) {
            maksudTextView.visibility = View.GONE
        } else {
            maksudTextView.visibility = View.VISIBLE
        }
    }

    // A recycled row drops its chips, which ends their highlight checks in refreshColor.
    override fun unbind(holder: VerseViewHolder) {
        holder.chipsBoxLayout.removeAllViews()
    }

    override fun getDefaultLayout(): Int = R.layout.viewmodel_verse

    override fun createNewHolder(): VerseViewHolder {
        return VerseViewHolder()
    }

    // occupy full width
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
    /**
     * Views of the viewmodel_verse layout, looked up by id through BaseEpoxyHolder's bind.
     */
    class VerseViewHolder : BaseEpoxyHolder() {
        val juzuk: TextView by bind(R.id.juzuk)
        val pageNumber: TextView by bind(R.id.page_number)
        val verseItems: LinearLayout by bind(R.id.verse_items)
        val verseImage: ImageView by bind(R.id.verse_image)
        val verseNumber: TextView by bind(R.id.verse_number)
        val playButton: ImageView by bind(R.id.play)
        val bookmarkButton: ImageView by bind(R.id.bookmark)
        val shareButton: ImageView by bind(R.id.share)
        val viewNotesButton: ImageView by bind(R.id.view_notes)
        /**
         * The chips are rebuilt on every bind and wrap across lines in this FlowLayout.
         */
        val chipsBoxLayout: FlowLayout by bind(R.id.chips_box_layout)
        val maksudTextView: TextView by bind(R.id.text_maksud)
        val lineSeparator: View by bind(R.id.line_separator)
    }
}
