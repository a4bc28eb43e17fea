/*
 * Shows one page of verses in a vertical list. The page number comes from the arguments that
 * newInstance sets, and a SqlRepo task loads that page's verses off the main thread and appends
 * them to a PageAdapter. EventBus events for font size or tajwid display make that adapter rebind
 * its rows. The fragment registers with EventBus once its view exists and unregisters in
 * onDestroy.
 */
package my.sydario.screens.page

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.adapters.PageAdapter
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchPages
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PageFragment : Fragment() {

    private var page = 0
    private var adapter: PageAdapter? = null

    /** The font size this fragment last drew its rows with. */
    private var currentFontSize: Float = CurrentData.fontSize

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_surah, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to page 0 when the argument is absent; newInstance always supplies it.
        page = this.requireArguments().getInt("page_number", 0)
        // If the same instance builds its view again, this guard stops a second register call,
        // which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

            val llm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = llm

        adapter = PageAdapter(
            requireActivity(),
            page
        )
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter

        if (activity != null)
            // The page number goes in as the task parameter on the shared thread pool, so pages
            // load in parallel instead of queuing on AsyncTask's serial executor; the result is
            // appended to the adapter made just above.
            SqlRepo.GetPagesFromDataBase(object : OnFetchPages {
                override fun onFetched(result: ArrayList<Verse>) {
                    adapter?.addVerse(result)
                }
            }, requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page)

    }

    companion object {
        fun newInstance(page: Int): PageFragment {
            val fragment = PageFragment()
            val args = Bundle()
            args.putInt("page_number", page)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * These handlers give no threadMode, so EventBus calls them on whatever thread posted the
     * event, regardless of the method name.
     */
    @Subscribe
    fun onEventMainThread(updateFontSize: AppEvents.UpdateFontSize) {
        // Rows are rebound only when the shared font size differs from the one last applied.
        if (currentFontSize != CurrentData.fontSize) {
            currentFontSize = CurrentData.fontSize
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onEventMainThread(updateTajwidDisplay: AppEvents.UpdateTajwidDisplay) {
        // Rebinds every row unconditionally, unlike the font-size handler, which first compares
        // sizes.
        adapter?.notifyDataSetChanged()
    }
}
