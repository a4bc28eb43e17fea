/*
 * Draws one entry of a verse page as an Epoxy model, in one of three forms: a surah header, a
 * bismillah line, or a flowing row of word chips that ends with a tappable verse-number badge.
 * bind() reads font size, colours and the tajwid and waqaf toggles from CurrentData each time it
 * runs, so new settings appear only when the model is bound again. Tapping the badge opens
 * SelectVerseDialog, and its listener sends the user to sharing, bookmarking, audio playback,
 * notes or translation. PageViewHolder supplies the five views that bind() fills.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

import java.io.IOException

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Constants
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.ShareUtils
import my.sydario.Utils.Utils
import my.sydario.Utils.getVerseMp3Url
import my.sydario.Utils.isValid
import my.sydario.Utils.toArabicNo
import my.sydario.Utils.toPx
import my.sydario.events.AppEvents
import my.sydario.models.BookmarkType
import my.sydario.models.Verse
import my.sydario.screens.note.NotesActivity
import my.sydario.screens.page.SelectVerseDialog
import my.sydario.screens.page.TranslationActivity
import my.sydario.widgets.dialog.BookmarkDialog

import org.apmem.tools.layouts.FlowLayout
import org.greenrobot.eventbus.EventBus

/**
 * One model per Verse; page and isMathurat are used only when opening TranslationActivity, and
 * activity supplies assets, layout inflation and the launch context.
 */
class PageViewModel(
    private var verse: Verse,
    private var activity: Activity,
    private var page: Int,
    private var isMathurat: Boolean
) : EpoxyModelWithHolder<PageViewModel.PageViewHolder>() {

    override fun bind(holder: PageViewHolder) {
        // A new Typeface is created from assets on each bind; the word chips below use it.
        val tf = Typeface.createFromAsset(activity.assets, "fonts/me_quran.ttf")

        // A verse with no words is a heading row, and isBismillah picks between the surah header
        // and the bismillah line.
        if (verse.words.isEmpty()) {
            holder.chipsBoxLayout.visibility = View.GONE
            // Holders are recycled, so chips left over from a previously bound verse must be
            // cleared even though the box is hidden.
            holder.chipsBoxLayout.removeAllViews()
            if (!verse.isBismillah) {
                holder.bismillahTextView.visibility = View.GONE
                holder.surahLayout.visibility = View.VISIBLE
                holder.surahText.text =
                    "${verse.surah?.id}. ${verse.surah?.nameDisplay} : ${verse.surah?.type}"
                holder.surahText.setTextColor(CurrentData.fontVerseColor)
                holder.youtube.setColorFilter(CurrentData.fontVerseColor)
                // The listener captures the verse's surah id and opens a video link taken from a
                // bundled list.
                holder.surahLayout.setOnClickListener { loadYoutubeUrls(verse.surah?.id) }
            } else {
                holder.bismillahTextView.visibility = View.VISIBLE
                holder.surahLayout.visibility = View.GONE
                holder.bismillahTextView.typeface =
                    Typeface.createFromAsset(activity.assets, "fonts/me_quran.ttf")
                // The bismillah uses the same size offset as word text; with fontSize 10 it gets
                // 32.
                holder.bismillahTextView.textSize = CurrentData.fontSize + 22f
                holder.bismillahTextView.setTextColor(CurrentData.fontVerseColor)
            }
        } else {
            holder.chipsBoxLayout.visibility = View.VISIBLE
            // Clearing before adding keeps a recycled holder from showing the old verse's chips
            // next to the new ones.
            holder.chipsBoxLayout.removeAllViews()
            holder.bismillahTextView.visibility = View.GONE
            holder.surahLayout.visibility = View.GONE
            // Words are drawn in arrangement order rather than list order; sortedBy is stable, so
            // ties keep their original order.
            val words = verse.words.sortedBy { it.arrangement }
            words.forEachIndexed { index, word ->

                if (word.spannable.isNotEmpty()) {
                    val chip =
                        View.inflate(activity, R.layout.word_text, null) as LinearLayout
                    val text = chip.findViewById<TextView>(R.id.text)
                    val iconRestart = chip.findViewById<ImageView>(R.id.icon_play_restart)
                    val iconStart = chip.findViewById<ImageView>(R.id.icon_play_start)
                    val iconPause = chip.findViewById<ImageView>(R.id.icon_pause)
                    val lineSpacer = chip.findViewById<View>(R.id.line_spacer)
                    lineSpacer.setBackgroundColor(CurrentData.backgroundPageColor)

                    // Icon size scales with the font: fontSize 16 gives 10 + 8 = 18.0, truncated
                    // to 18 and passed through toPx.
                    val iconSize = 10 + CurrentData.fontSize * 0.5

                    iconRestart.layoutParams.width = iconSize.toInt().toPx(activity)
                    iconRestart.layoutParams.height = iconSize.toInt().toPx(activity)
                    iconRestart.requestLayout()

                    iconStart.layoutParams.width = iconSize.toInt().toPx(activity)
                    iconStart.layoutParams.height = iconSize.toInt().toPx(activity)
                    iconStart.requestLayout()

                    iconPause.layoutParams.width = iconSize.toInt().toPx(activity)
                    iconPause.layoutParams.height = iconSize.toInt().toPx(activity)
                    iconPause.requestLayout()

                    // The icons are sized but start hidden, so this binding never shows them.
                    iconRestart.visibility = View.GONE
                    iconStart.visibility = View.GONE
                    iconPause.visibility = View.GONE

                    if (CurrentData.displayWIRule) {
                        // waqaf is "<type>,<position>"; both parts are expected
                        val resultGroups = word.waqaf.split(",")
                        val type = resultGroups[0]
                        val jenis = resultGroups[1]
                        // Type "1" gets the ibtida colour, "2" the waqaf colour, and anything else
                        // the page background; with displayWIRule off the chip keeps its layout's
                        // default background.
                        if (type == "1") {
                            chip.setBackgroundColor(AppApplication.getContext().getResources().getColor(R.color.background_ibtida))
                        } else if (type == "2") {
                            chip.setBackgroundColor(AppApplication.getContext().getResources().getColor(R.color.background_waqaf))
                        } else {
                            chip.setBackgroundColor(CurrentData.backgroundPageColor)
                        }
                    }

                    // The tajwid setting chooses between the coloured spannable and the plain one;
                    // both are set as SPANNABLE.
                    if (CurrentData.displayTajwid) {
                        text.setText(word.spannable, TextView.BufferType.SPANNABLE)
                    } else {
                        text.setText(word.plainSpannable, TextView.BufferType.SPANNABLE)
                    }

                    text.setOnClickListener {
                        // A word with valid Uthmani text opens the tajwid popup; otherwise the
                        // simple text is shown as a waqaf note.
                        if (word.textUthmani.isValid()) {
                            Utils.showTajwid(activity, word)
                        } else {
                            Utils.showWaqaf(activity, word.textSimple)
                        }
                    }

                    text.typeface = tf
                    text.textSize = CurrentData.fontSize + 22f
                    holder.chipsBoxLayout.addView(chip)
                } else {
                    val chip =
                        View.inflate(activity, R.layout.verse_number, null) as RelativeLayout
                    val verse_background = chip.findViewById<ImageView>(R.id.verse_background)
                    val verse_number_text = chip.findViewById<TextView>(R.id.verse_number)
                    // The badge grows twice as fast as the font: fontSize 16 gives 48 + 32 = 80
                    // before toPx.
                    val bgSize = 48 + CurrentData.fontSize * 2

                    verse_background.layoutParams.width = bgSize.toInt().toPx(activity)
                    verse_background.layoutParams.height = bgSize.toInt().toPx(activity)
                    verse_background.requestLayout()
                    verse_background.setColorFilter(CurrentData.fontVerseColor)

                    verse_number_text.layoutParams.width = bgSize.toInt().toPx(activity)
                    verse_number_text.layoutParams.height = bgSize.toInt().toPx(activity)
                    verse_number_text.requestLayout()
                    verse_number_text.setTextColor(CurrentData.fontVerseColor)

                    // The verse number is shown in Arabic-Indic digits.
                    verse_number_text.text = word.verseNumber.toString().toArabicNo()
                    verse_number_text.textSize = CurrentData.fontSize + 15f
                    verse_number_text.setOnClickListener {

                        // The dialog gets only the verse id; the callbacks that need the full
                        // Verse receive it from the dialog.
                        SelectVerseDialog.show(
                            activity, word.verseId,
                            object : SelectVerseDialog.Listener {
                                override fun shareVerse(verse: Verse) {
                                    // The link has the form SHARE_WEB_URL/<surah id>-<verse
                                    // number>.
                                    ShareUtils.shareLink(
                                        activity,
                                        "${Constants.SHARE_WEB_URL}/${verse.surah?.id}-${verse.number}"
                                    )
                                }

                                override fun openBookmark(verse: Verse) {
                                    BookmarkDialog.show(
                                        activity, verse,
                                        object : BookmarkDialog.Listener {
                                            override fun onBookmarked(id: String) {
                                                // The bookmark is saved as a PAGE bookmark under the
                                                // id chosen in the dialog, then an event is posted
                                                // so subscribers can refresh.
                                                BookmarkUtils.saveBookmark(
                                                    verse,
                                                    BookmarkType.PAGE,
                                                    id,
                                                    activity
                                                )
                                                EventBus.getDefault()
                                                    .post(AppEvents.BookmarkedVerseInPage())
                                            }
                                        }
                                    )
                                }

                                override fun playVerse() {
                                    // A visible snackbar is treated as a playback already in
                                    // progress, so the user is warned instead of a second stream
                                    // starting.
                                    if (AppApplication.snackbar != null && AppApplication.snackbar?.isShown == true) {
                                        Utils.showWarningToastWithStatus("Tunggu sehingga selesai terlebih dahulu atau batalkan")
                                    } else {
                                        // playingSurah is set before the task starts. The
                                        // thread-pool executor lets the download run alongside
                                        // other AsyncTasks instead of waiting in the default
                                        // serial queue.
                                        CurrentData.playingSurah = word.verseId
                                        PlayAudio(true).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            word.verseId.getVerseMp3Url()
                                        )
                                    }
                                }

                                override fun viewNote(verse: Verse) {
                                    // Audio is stopped before leaving the page for notes.
                                    Utils.stopPlaying()

                                    // Anonymous users get a login prompt instead of the notes
                                    // screen.
                                    if (HafizSettings.isAnonymousUser) {
                                        Utils.showLoginSnackbar(activity)
                                    } else {
                                        NotesActivity.open(
                                            activity,
                                            HafizSettings.hafizUserName,
                                            verse
                                        )
                                    }
                                }

                                override fun openTranslation() {
                                    // Audio is stopped before opening the translation for this
                                    // verse.
                                    Utils.stopPlaying()
                                    TranslationActivity.openActivity(
                                        activity,
                                        page,
                                        word.verseId,
                                        isMathurat
                                    )
                                }

                            })

                    }

                    holder.chipsBoxLayout.addView(chip)
                    // This sits in the verse-number branch, so the padding chips are added only
                    // when the last sorted word is a verse-number marker.
                    if (index == words.size - 1) {
                        // blank chips pad out the last line of the page
                        for (i in 1..7) {
                            val space =
                                View.inflate(activity, R.layout.word_text, null) as LinearLayout
                            val spaceText = space.findViewById<TextView>(R.id.text)
                            spaceText.text = "\u2800\u2800\u2800\u2800"

                            holder.chipsBoxLayout.addView(space)
                        }
                    }
                }
            }
        }


    }

    /**
     * Looks up the video link for a surah by reading youtube.txt line by line; a null id does
     * nothing.
     */
    private fun loadYoutubeUrls(surahNo: Int?) {
        if (surahNo == null) {
            return
        }

        val result: MutableList<String> = ArrayList()

        try {
            val ins = activity.assets.open("youtube.txt")
            // useLines closes the reader once every line has been collected.
            ins.bufferedReader().useLines { lines -> lines.forEach { result.add(it) } }

            // Lines are matched to surahs one-based, so surah 1 uses the first line.
            val url = Uri.parse(result[surahNo - 1])
            // ACTION_VIEW lets the system choose which app opens the link.
            activity.startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun createNewHolder(): PageViewHolder = PageViewHolder()

    /**
     * Root layout holding the header, bismillah and chip box views.
     */
    override fun getDefaultLayout(): Int = R.layout.viewmodel_page

    /**
     * Each view is bound by id through BaseEpoxyHolder's bind delegate.
     */
    class PageViewHolder : BaseEpoxyHolder() {
        val surahLayout: LinearLayout by bind(R.id.surah_layout)
        val surahText: TextView by bind(R.id.surah_text)
        val youtube: ImageView by bind(R.id.youtube)
        val bismillahTextView: TextView by bind(R.id.bismillah)
        val chipsBoxLayout: FlowLayout by bind(R.id.chips_box_layout)
    }

    /**
     * Every entry spans the full grid width, so each verse gets its own row.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount
}
