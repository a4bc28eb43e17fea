/*
 * Shows the verses of one page in a vertical RecyclerView, loading them from SqlRepo on the thread
 * pool once the view exists. When that page equals CurrentData.surahNumber and a verse number is
 * saved, a second query fetches the surah so the list can jump to the saved verse after a short
 * delay. finishLoading is false until that jump (or the plain load) completes, and it keeps the
 * scroll listener from calling markRecent before then. The fragment listens on EventBus from
 * onViewCreated to onDestroy and refreshes the adapter for font size and tajwid events.
 */
package my.sydario.screens.surah

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.adapters.SurahAdapter
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchSurah
import my.sydario.listeners.OnFetchVerses
import my.sydario.models.Surah
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SurahFragment : Fragment() {

    /**
     * Read from the "page_number" argument and passed to the verse query; it is compared with
     * CurrentData.surahNumber to decide whether to restore a position.
     */
    var page: Int = 0
    var adapter: SurahAdapter? = null
    /**
     * Set only on the main thread, by the delayed runnable or the verse callback, and read by the
     * scroll listener.
     */
    var finishLoading = false
    /**
     * Captured when the fragment is built, so a font size event redraws the adapter only if the
     * size differs from the one last seen here.
     */
    private var currentFontSize: Float = CurrentData.fontSize

    /**
     * Takes a 1-based verse number; with hasPlayer it animates, otherwise it jumps straight to the
     * row.
     */
    fun scrollToVerse(number: Int, hasPlayer: Boolean = false) {
        if (hasPlayer && activity != null) {
            val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(activity) {
                override fun getVerticalSnapPreference(): Int {
                    return LinearSmoothScroller.SNAP_TO_START
                }
            }
            // Verse numbers start at 1 and positions at 0, so verse 3 targets position 2;
            // SNAP_TO_START keeps that row at the top instead of the nearest edge.
            smoothScroller.targetPosition = number - 1
            val lManager: LinearLayoutManager = requireView()
                    .findViewById<RecyclerView>(R.id.recycleView)
                    .layoutManager as LinearLayoutManager
            lManager.startSmoothScroll(smoothScroller)
        } else {
            (requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager
                    as LinearLayoutManager)
                    .scrollToPositionWithOffset(number - 1, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_surah, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 when the key is missing; requireArguments still throws if the fragment
        // was made without newInstance.
        page = requireArguments().getInt("page_number", 0)

        // The guard stops a second register when the view is recreated while the fragment lives
        // on, since EventBus rejects a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = layoutManager
        adapter = SurahAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycleView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Only downward scrolls, and only after loading has finished, update the
                        // recent mark; a layout pass (dy 0), as on a page laid out off screen, is
                        // no reading.
                        if (dy > 0) {
                            if (finishLoading) {
                                adapter?.markRecent(
                                        (layoutManager).findLastVisibleItemPosition()
                                )
                            }
                        }
                    }
                })



        if (activity != null) {
            // Runs when the verse query finishes, and sets finishLoading by one of two branches.
            val onFetchVerses: OnFetchVerses = object : OnFetchVerses {
                override fun onFetched(result: ArrayList<Verse>) {
                    adapter?.addVerse(result)
                    // Restore the last read verse when this page is the current surah
                    if (CurrentData.verseNumber.equals(0).not() &&
                            CurrentData.surahNumber == page) {
                        if (activity != null) {
                            val onFetchSurah: OnFetchSurah = object : OnFetchSurah {
                                override fun onFetched(result: Surah) {
                                    // Without a bismillah row the list is shifted by one
                                    val nextVerse = if (result.bismillah) CurrentData.verseNumber
                                    else CurrentData.verseNumber - 1
                                    // Waiting 200 ms gives the list time to lay out the verses
                                    // just added before jumping to them.
                                    // The view may be gone by then, and nothing is scrolled.
                                    Handler().postDelayed(Runnable {
                                        view?.findViewById<RecyclerView>(
                                                R.id.recycleView)?.scrollToPosition(
                                                nextVerse
                                        )
                                        // finishLoading turns true about 700 ms after the verses
                                        // arrive, so scroll events caused by the restoring jump do
                                        // not call markRecent.
                                        Handler().postDelayed(Runnable {
                                            finishLoading = true
                                        }, 500L)
                                    }, 200L)

                                }
                            }
                            // The surah queried here is CurrentData.surahNumber, which this branch
                            // has already matched with page.
                            SqlRepo
                                    .GetSurah(onFetchSurah, activity!!)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.surahNumber)
                        }

                    } else {
                        // No verse to restore on this page: loading ends with the verses.
                        finishLoading = true
                    }
                }
            }
            // Runs on AsyncTask's shared pool, so the fragment and its view may be gone when
            // onFetched arrives; the adapter and view lookups there are null-safe.
            SqlRepo
                    .GetVerseFromDataBase(onFetchVerses, requireActivity())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page)
        }

    }

    override fun onDestroy() {
        // Unregisters in onDestroy rather than onDestroyView, matching the one-time register guard
        // above.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Compares with the stored size, so repeated events with an unchanged CurrentData.fontSize
     * cost nothing.
     */
    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateFontSize) {
        if (currentFontSize != CurrentData.fontSize) {
            currentFontSize = CurrentData.fontSize
            adapter?.notifyChanges()
        }
    }

    /**
     * Unlike the font event, each tajwid event refreshes the adapter without a check.
     */
    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateTajwidDisplay) {
        adapter?.notifyChanges()
    }

    companion object {
        /**
         * Puts the page under "page_number", the key onViewCreated reads.
         */
        fun newInstance(page: Int): SurahFragment {
            val surahFragment = SurahFragment()
            val args = Bundle()
            args.putInt("page_number", page)
            surahFragment.arguments = args
            return surahFragment
        }
    }

}
