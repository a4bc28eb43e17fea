/*
 * Shows one Mathurat page as an Epoxy list that starts with a full-screen spinner. The caller then
 * renders either text, by calling addVerse with verses and then addTranslation, or an image,
 * through the no-argument addVerse, which looks up the page's settings in getMathurat. Both paths
 * end with a BottomViewModel(false) row.
 */
package my.sydario.adapters

import android.app.Activity
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.models.Mathurat
import my.sydario.models.Verse
import my.sydario.viewmodels.BottomViewModel
import my.sydario.viewmodels.MathuratImageViewModel
import my.sydario.viewmodels.MathuratTranslationViewModel
import my.sydario.viewmodels.MathuratViewModel
import my.sydario.viewmodels.SpinnerViewModel
import java.util.ArrayList

class MathuratAdapter(private var activity: Activity, private var page: Int) : EpoxyAdapter() {

    init {
        addModel(SpinnerViewModel(SpinnerViewModel.SpinnerType.FULLSCREEN))
    }

    fun addVerse(verses: ArrayList<Verse>) {
        // Clearing first removes the initial spinner and any rows from an earlier load, so a
        // repeat call replaces the rows instead of appending.
        removeAllModels()

        for(verse in verses) {
            val verseViewModel = MathuratViewModel(verse, activity, page)
            addModel(verseViewModel)
        }
    }

    fun addTranslation(verses: ArrayList<Verse>) {
        // Appends without clearing, so calling this after addVerse(verses) puts all translations
        // below all verses.
        for(verse in verses) {
            val translationViewModel = MathuratTranslationViewModel(verse, activity)
            addModel(translationViewModel)
        }

        addModel(BottomViewModel(false))
    }

    fun addVerse() {
        removeAllModels()

        addModel(MathuratImageViewModel(activity, getMathurat()))
        addModel(BottomViewModel(false))
    }

    private fun getMathurat(): Mathurat {
        // Pages 23 to 26 are the only ones given true; pages 38, 39, 40, 43, 44 and 46 pass only
        // three arguments, and any page not listed, such as 45, falls to else with 0.
        return when(page) {
            23 -> Mathurat(page, true, 16, 8)
            24 -> Mathurat(page, true, 24, 9)
            25 -> Mathurat(page, true, 17, 10)
            26 -> Mathurat(page, true, 20, 11)
            27 -> Mathurat(page, false, 10, 12)
            28 -> Mathurat(page, false, 9, 13)
            29 -> Mathurat(page, false, 12, 14)
            30 -> Mathurat(page, false, 17, 15)
            31 -> Mathurat(page, false, 13, 16)
            32 -> Mathurat(page, false, 8, 17)
            33 -> Mathurat(page, false, 26, 18)
            34 -> Mathurat(page, false, 13, 19)
            35 -> Mathurat(page, false, 17, 20)
            36 -> Mathurat(page, false, 35, 21)
            37 -> Mathurat(page, false, 12, 22)
            38 -> Mathurat(page, false, 43)
            39 -> Mathurat(page, false, 10)
            40 -> Mathurat(page, false, 17)
            41 -> Mathurat(page, false, 12, 23)
            42 -> Mathurat(page, false, 24, 24)
            43 -> Mathurat(page, false, 33)
            44 -> Mathurat(page, false, 76)
            46 -> Mathurat(page, false, 10)
            47 -> Mathurat(page, false, 56, 25)
            else -> Mathurat(page, false, 0)
        }
    }
}
