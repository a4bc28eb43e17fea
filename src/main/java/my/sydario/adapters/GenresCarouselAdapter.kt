/*
 * Fills an Epoxy carousel once, at construction, with one filter-button row per word of the given
 * verse, in word order.
 */
package my.sydario.adapters

import android.app.Activity
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.models.Verse
import my.sydario.viewmodels.FilterButtonViewModel

class GenresCarouselAdapter(activity: Activity, verse: Verse) : EpoxyAdapter() {
    init {
        for (word in verse.words) {
            val model = FilterButtonViewModel(activity, word)
            addModel(model)
        }
    }
}
