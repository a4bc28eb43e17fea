/*
 * Shows the translations of one page as a list. onCreate stops playback, attaches a new indefinite
 * Mp3Snackbar to AppApplication, colours the toolbar and list from CurrentData, reads the extras
 * set by openActivity, loads that page's translations from the global database and scrolls to the
 * chosen verse. Leaving by the toolbar back button or system back also stops playback through
 * closeActivity.
 */
package my.sydario.screens.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.BaseTransientBottomBar

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.Utils
import my.sydario.adapters.SurahAdapter
import my.sydario.screens.ReadingActivity
import my.sydario.widgets.Mp3Snackbar

class TranslationActivity : ReadingActivity() {

    var isMathurat: Boolean = false
    var verseNo: Int = 0
    var page: Int = 1

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_translation)

        val parentLayout = findViewById<View>(android.R.id.content)
        Utils.stopPlaying()
        AppApplication.snackbar = Mp3Snackbar.make(parentLayout, BaseTransientBottomBar.LENGTH_INDEFINITE)


        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(CurrentData.backgroundPageHeaderColor)

        findViewById<ImageView>(R.id.backButton).setColorFilter(CurrentData.toolbarItemColor)

        findViewById<RecyclerView>(R.id.recycleView).setBackgroundColor(CurrentData.backgroundPageColor)
        findViewById<TextView>(R.id.toolbarTitle).setTextColor(CurrentData.toolbarItemColor)
        // Title and description come from CurrentData, not from the page extra read below.
        findViewById<TextView>(R.id.toolbarTitle).text = "Muka surat " + CurrentData.page.toString()

        findViewById<TextView>(R.id.toolbarDescription).text = "Juzuk " + CurrentData.juzuk.toString() + ", " + CurrentData.surahType

        // Missing extras fall back to page 1, verse 1 and not mathurat.
        page = intent.getIntExtra("page_number", 1)
        verseNo = intent.getIntExtra("verse_number", 1)
        isMathurat = intent.getBooleanExtra("is_mathurat", false)

        val recycleView = parentLayout.findViewById<RecyclerView>(R.id.recycleView)
        recycleView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = SurahAdapter(this)
        recycleView.adapter = adapter

        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            closeActivity()
            finish() }

        // The query runs synchronously on the main thread while the activity is created.
        val translations = AppApplication.globalDatabase.getPageTranslations(page, isMathurat)

        if (translations.size != 0) {
            adapter.addTranslation(translations)
            // The loop does not stop at a match, so if several rows share the id the last one
            // wins; with no match the list stays at the top. For verseNo 7 at index 2 it scrolls
            // to position 2.
            for (i in translations.indices) {
                val verse = translations[i]
                if (verse.id == verseNo) {
                    recycleView.scrollToPosition(i)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeActivity()
    }

    private fun closeActivity() {
        Utils.stopPlaying()
    }

    companion object {
        /**
         * The extra keys here must match the ones read in onCreate.
         */
        fun openActivity(activity: Activity, page: Int, verse: Int, mathurat: Boolean) {
            val intent = Intent(activity, TranslationActivity::class.java)
            intent.putExtra("page_number", page)
            intent.putExtra("verse_number", verse)
            intent.putExtra("is_mathurat", mathurat)
            activity.startActivity(intent)
        }
    }
}
