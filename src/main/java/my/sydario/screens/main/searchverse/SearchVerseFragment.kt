/*
 * Runs a verse search when the keyboard's search key is pressed. The trimmed text and the user's
 * app language go to the controller, and then a background query is started. The query reports
 * back through onFetched, which adds each verse and refreshes the list.
 */
package my.sydario.screens.main.searchverse

import android.app.Fragment
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.epoxy.EpoxyRecyclerView

import my.sydario.R
import my.sydario.Utils.UserSettings
import my.sydario.controllers.SearchController
import my.sydario.listeners.OnFetchVerses
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo

/**
 * Searches the verses' translation, in the app language, for the keyword typed in the search box.
 */
class SearchVerseFragment : Fragment(), OnFetchVerses {

    lateinit var controller: SearchController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_verse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here, before initView and before any search, since both reach the controller through
        // this lateinit field.
        controller = SearchController(activity)
        view.findViewById<EpoxyRecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(activity)
        view.findViewById<EpoxyRecyclerView>(R.id.recycleView).setController(controller)

        view.findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trims surrounding spaces, so a box holding only spaces gives an empty keyword.
                search(textView.text.toString().trim())
                // True consumes the action. Any other IME action falls through to the default
                // handling.
                true
            } else {
                false
            }
        }

        controller.initView()
    }

    private fun search(keyword: String) {
        // An empty keyword starts no query and leaves the list as it is.
        if (keyword.isEmpty()) return

        val language = UserSettings.userAppLanguage
        controller.search(keyword, language)
        // The thread pool lets this query run beside other AsyncTasks instead of waiting in the
        // default serial queue. This fragment receives the result.
        SqlRepo.SearchVerse(this, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword, language)
    }

    override fun onFetched(result: ArrayList<Verse>) {
        // With no verses, the empty view is added, the loop adds nothing, and update still runs.
        if (result.size == 0) {
            controller.addEmptyView()
        }
        for (verse in result) {
            controller.addVerse(verse)
        }
        controller.update()
    }
}
