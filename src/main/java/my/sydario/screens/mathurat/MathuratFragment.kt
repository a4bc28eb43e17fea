/*
 * Shows one text page of the recitation set as a vertical list. onViewCreated reads the page
 * number from the arguments, attaches a MathuratAdapter and starts a background database read. The
 * read's callback fills the adapter with verses and, when there are any, with their translations.
 * The fragment also listens on EventBus for font size changes and redraws only when the size has
 * actually changed.
 */
package my.sydario.screens.mathurat

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.adapters.MathuratAdapter
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchPages
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MathuratFragment : Fragment() {

    /**
     * Set from the page_number argument that newInstance writes; it is 0 if the argument is
     * absent.
     */
    private var page: Int = 0
    private var adapter: MathuratAdapter? = null
    /**
     * The font size this fragment last drew its rows with.
     */
    private var currentFontSize = CurrentData.fontSize

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_surah, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        page = requireArguments().getInt("page_number", 0)
        // The view can be created more than once for the same fragment, which stays registered
        // until onDestroy, and EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = linearLayoutManager
        adapter = MathuratAdapter(requireActivity(),page)
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        if (activity != null) {
            // The read runs on the shared thread pool with the page as its argument, so several
            // pages can load in parallel instead of in turn.
            SqlRepo.GetMathuratFromDataBase(object : OnFetchPages {
                override fun onFetched(result: ArrayList<Verse>) {
                    adapter?.addVerse(result)
                    val pageTranslation = AppApplication.globalDatabase.getPageTranslations(page,true)
                    if (pageTranslation.size != 0) adapter?.addTranslation(pageTranslation)
                }
            }, requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateFontSize) {
        // Compares with the size last drawn, so events that bring no new size do not redraw the
        // list.
        if (currentFontSize != CurrentData.fontSize) {
            currentFontSize = CurrentData.fontSize
            adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(pageNumber: Int): MathuratFragment {
            val f = MathuratFragment()
            val args = Bundle()
            args.putInt("page_number", pageNumber)
            f.arguments = args
            return f
        }
    }
}
