/*
 * Shows a page of verses as an Epoxy list: a full-screen spinner first, then addVerse replaces it
 * with one PageViewModel row per verse, carrying the page number and isMathurat flag, followed by
 * BottomViewModel(true).
 */
package my.sydario.adapters

import android.app.Activity
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.models.Verse
import my.sydario.viewmodels.BottomViewModel
import my.sydario.viewmodels.PageViewModel
import my.sydario.viewmodels.SpinnerViewModel
import java.util.ArrayList

class PageAdapter(private var activity: Activity, private var page: Int, private var isMathurat: Boolean = false) : EpoxyAdapter() {

    init {
        addModel(SpinnerViewModel(SpinnerViewModel.SpinnerType.FULLSCREEN))
    }

    fun addVerse(verses: ArrayList<Verse>) {
        removeAllModels()

        for(verse in verses) {
            val verseViewModel = PageViewModel(verse, activity, page, isMathurat)
            addModel(verseViewModel)
        }

        addModel(BottomViewModel(true))
    }
}
