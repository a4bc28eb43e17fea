/*
 * Lists top keywords as Epoxy buttons, which may be followed by an add-keyword button. Tapping a
 * keyword stores its id as the selected bookmark in the shared CurrentData and then redraws the
 * rows.
 */
package my.sydario.adapters

import android.app.Activity
import android.view.View
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.Utils.CurrentData
import my.sydario.models.TopKeyword
import my.sydario.viewmodels.AddKeywordViewModel
import my.sydario.viewmodels.KeywordButtonViewModel
import java.util.ArrayList

class KeywordsAdapter(private val activity: Activity) : EpoxyAdapter() {
    private var addKeywordViewModel: AddKeywordViewModel? = null

    fun clear() {
        removeAllModels()
    }

    fun addKeywords(keywords: ArrayList<TopKeyword>) {
        keywords.forEachIndexed { i, keyword ->
            val model = KeywordButtonViewModel(activity, keyword, i, View.OnClickListener {
                CurrentData.selectedBookmarkId = keyword.id

                // Every model is rebound, not just the tapped one, so the previously selected
                // button can update as well.
                models.forEach { notifyModelChanged(it) }
            })
            addModel(model)
        }
    }

    fun addMoreKeywordButton(onClickListener: View.OnClickListener) {
        addKeywordViewModel = AddKeywordViewModel(onClickListener)
        addModel(addKeywordViewModel)
    }

    fun removeMoreKeywordButton() {
        addKeywordViewModel?.let { removeModel(it) }
    }
}
