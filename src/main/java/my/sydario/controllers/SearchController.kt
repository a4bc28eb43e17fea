/*
 * Drives an Epoxy list of search results. search() stores the keyword and language, drops earlier
 * verses and turns on loading; verses then arrive one at a time through addVerse(). addVerse() and
 * addEmptyView() only change state, so the caller must call update() afterwards to rebuild. Each
 * build reads that state: an empty illustration while the keyword is empty, a header and a footer
 * around numbered verse rows once the keyword passes isValid, and a spinner while loading.
 */
package my.sydario.controllers

import android.app.Activity
import com.airbnb.epoxy.EpoxyController
import java.util.Date
import my.sydario.R
import my.sydario.Utils.isValid
import my.sydario.models.Verse
import my.sydario.viewmodels.AutoSpinnerViewModel
import my.sydario.viewmodels.AutoSpinnerViewModel_
import my.sydario.viewmodels.EmptyDataViewModel
import my.sydario.viewmodels.EmptyDataViewModel_
import my.sydario.viewmodels.SearchHeaderViewModel_
import my.sydario.viewmodels.SearchVerseViewModel_

class SearchController(private val activity: Activity) : EpoxyController() {

    // view
    private var isLoading: Boolean = false
    private var searchKeyword: String = ""
    private var searchLanguage: String = "id"

    // models
    private var verses = ArrayList<Verse>()

    fun initView() {
        requestModelBuild()
    }

    fun search(keyword: String, language: String) {
        this.searchKeyword = keyword
        this.searchLanguage = language

        this.verses.clear()

        this.isLoading = true

        requestModelBuild()
    }

    /**
     * Ends loading without adding verses; after update(), a keyword that passes isValid shows the
     * no-verse header.
     */
    fun addEmptyView() {
        this.isLoading = false
    }

    fun addVerse(verse: Verse) {
        this.isLoading = false
        this.verses.add(verse)
    }

    override fun buildModels() {
        // Example: three verses give search_have_verse formatted with 3, while zero verses switch
        // to search_error_no_verse.
        var text = activity.getString(R.string.search_have_verse, this.verses.size)
        if (this.verses.size == 0) {
            text = activity.getString(R.string.search_error_no_verse)
        }

        SearchHeaderViewModel_(text, this.searchKeyword)
            .id(Date().time)
            .addIf(!isLoading && this.searchKeyword.isValid(), this)

        EmptyDataViewModel_(
            activity.getString(R.string.search_empty_description),
            R.drawable.ic_adventure,
            null,
            null,
            EmptyDataViewModel.LayoutType.FULLSCREEN
        )
            .id("empty_search")
            .addIf(this.searchKeyword.isEmpty(), this)

        this.verses.forEachIndexed { index, verse ->
            SearchVerseViewModel_(activity, verse, this.searchKeyword, this.searchLanguage)
                .count(index + 1)
                .id(verse.id)
                .addTo(this)
        }

        // A blank row closing the results; its own id keeps it apart from the header above.
        SearchHeaderViewModel_("", "")
            .id("search_footer")
            .addIf(this.searchKeyword.isValid(), this)


        AutoSpinnerViewModel_(AutoSpinnerViewModel.SpinnerType.NORMAL)
            .id("spinner")
            .addIf(this.isLoading, this)
    }

    fun update() {
        requestModelBuild()
    }
}
