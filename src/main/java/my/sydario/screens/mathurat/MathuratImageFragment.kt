/*
 * Shows one numbered page as a vertical list filled by MathuratAdapter, and redraws it when the
 * shared font size changes. The page number comes from the arguments bundle, is read in
 * onViewCreated and passed to the adapter, which addVerse then fills. The fragment stays on the
 * default EventBus from its first view until onDestroy.
 */
package my.sydario.screens.mathurat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.adapters.MathuratAdapter
import my.sydario.events.AppEvents

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MathuratImageFragment : Fragment() {

    private var page: Int = 0
    private var adapter: MathuratAdapter? = null
    /**
     * The font size this fragment last drew its rows with. The event handler compares against it
     * to skip redundant refreshes.
     */
    private var currentFontSize = CurrentData.fontSize

    companion object {
        /**
         * The page goes into the arguments bundle, so the system still has it when it re-creates
         * the fragment; onViewCreated reads it back under the same "page_number" key.
         */
        fun newInstance(page: Int): MathuratImageFragment {
            val fragment = MathuratImageFragment()
            val bundle = Bundle()
            bundle.putInt("page_number", page)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mathurat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        page = requireArguments().getInt("page_number", 0)
        // onViewCreated can run again for the same instance when its view is rebuilt, while
        // unregister only happens in onDestroy. EventBus throws on a second register, hence the
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val manager: RecyclerView.LayoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycleView)
        recyclerView.layoutManager = manager
        adapter = MathuratAdapter(requireActivity(), page)
        recyclerView.adapter = adapter
        if (activity != null && adapter != null)
            adapter!!.addVerse()
    }

    @Suppress("unused")
    @Subscribe
    fun onEventMainThread(updateFontSize: AppEvents.UpdateFontSize) {
        // The event carries no size, so the value is read from CurrentData. A repeated event with
        // an unchanged size stops here without rebinding.
        if (currentFontSize == CurrentData.fontSize)
            return
        currentFontSize = CurrentData.fontSize
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
