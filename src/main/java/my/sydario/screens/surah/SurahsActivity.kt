/*
 * Shows a horizontal pager of 114 surah pages laid out in reverse, and keeps its toolbar in step
 * with the shared CurrentData state. Swiping to a page fetches a Verse for that surah in the
 * background, writes it into CurrentData and refreshes the toolbar. EventBus events work the other
 * way: they move the pager to whatever surah CurrentData now holds and ask the live SurahFragment
 * to scroll to the verse. The adapter records which fragments currently exist, so scroll requests
 * reach only pages that are instantiated. Playback is stopped on resume and whenever the screen is
 * left.
 */
package my.sydario.screens.surah

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.io.InputStream
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_surahs.*
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.Utils
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.ReadingActivity
import my.sydario.widgets.Mp3Snackbar
import my.sydario.widgets.dialog.QuranSearchDialog
import my.sydario.widgets.dialog.QuranSettingsDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class SurahsActivity : ReadingActivity() {
    lateinit var surahPagerAdapter: SurahAdapter
    var youtubeList: ArrayList<String> = ArrayList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_surahs)

        // Registered here and unregistered in onDestroy, so the two event handlers below fire only
        // while this activity exists.
        EventBus.getDefault().register(this)

        this.toolbar.setBackgroundColor(CurrentData.backgroundPageHeaderColor)
        this.surahViewPager.setBackgroundColor(CurrentData.backgroundPageColor)
        this.backButton.setColorFilter(CurrentData.toolbarItemColor)
        this.toolbarTitle.setTextColor(CurrentData.toolbarItemColor)
        this.toolbarDescription.setTextColor(CurrentData.toolbarItemColor)
        this.youtubeButton.setColorFilter(CurrentData.toolbarItemColor)
        this.tuneShowButton.setColorFilter(CurrentData.toolbarItemColor)


        surahPagerAdapter = SurahAdapter(supportFragmentManager)
        this.surahViewPager.adapter = surahPagerAdapter
        // Pages run in reverse order: page index = |surah number - page count|
        this.surahViewPager.currentItem = abs(CurrentData.surahNumber - surahPagerAdapter.count)


        this.toolbarTitle.text = getString(
                R.string.verse_title,
                CurrentData.surahNumber,
                CurrentData.surahName
        )

        this.toolbarDescription.text = getString(
                R.string.verse_juz_title,
                CurrentData.juzuk,
                CurrentData.surahType,
                CurrentData.surahVerseCount
        )

        // This listener is added after the initial currentItem is set, so the starting page does
        // not trigger a fetch. For that page the toolbar is filled straight from CurrentData
        // above.
        this.surahViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The position is turned back into a surah number (position 0 gives surah 114),
                // and the Verse is fetched on the thread-pool executor. CurrentData and the
                // toolbar change only when the result arrives.
                SqlRepo.GetFirstVerseFromVersePage(object : OnFetchVerse {
                    override fun onFetched(result: Verse) {
                        CurrentData.updateVerse(result)
                        toolbarTitle.text = getString(
                                R.string.verse_title,
                                CurrentData.surahNumber,
                                CurrentData.surahName
                        )
                        toolbarDescription.text = getString(
                                R.string.verse_juz_title,
                                CurrentData.juzuk,
                                CurrentData.surahType,
                                CurrentData.surahVerseCount
                        )

                        // Click handlers are installed again after each fetch, with the same
                        // behaviour as those set in onCreate. They read CurrentData.surahNumber at
                        // click time, so the link follows the surah just loaded.
                        youtubeButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // If no URLs were loaded, the button does nothing.
                                if (youtubeList.isEmpty()) {
                                    return
                                }
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(youtubeList[CurrentData.surahNumber - 1])))
                            }
                        })

                        tuneShowButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                QuranSettingsDialog.show(this@SurahsActivity)
                            }
                        })
                    }
                }, this@SurahsActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, abs(position - surahPagerAdapter.count))
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        this.backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Playback is stopped before finishing; onBackPressed does the same two steps in
                // the reverse order.
                this@SurahsActivity.closeActivity()
                this@SurahsActivity.finish()
            }
        })

        this.youtubeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (youtubeList.isEmpty()) {
                    return
                }
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(youtubeList[CurrentData.surahNumber - 1])))
            }
        })

        loadYoutubeUrls()

        this.tuneShowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                QuranSettingsDialog.show(this@SurahsActivity)
            }
        })

        this.buttonSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                QuranSearchDialog.open(this@SurahsActivity)
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeActivity()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen stops any playback and replaces the app-wide snackbar with a
        // new indefinite one attached to this activity's content view.
        val rootView = findViewById<View>(android.R.id.content)
        Utils.stopPlaying()
        AppApplication.snackbar = Mp3Snackbar.make(rootView, Snackbar.LENGTH_INDEFINITE)
    }

    private fun closeActivity() {
        Utils.stopPlaying()
    }

    private fun changeVerse(verseNumber: Int, bismillah: Boolean, surahNumber: Int, smoothScroll: Boolean = false) {
        // Returns null when the pager has not instantiated the target surah's page, and then no
        // scroll happens.
        val fragment = surahPagerAdapter.getRegisteredFragment(abs(surahNumber - surahPagerAdapter.count)) as SurahFragment?
        if (fragment != null) {
            // With the bismillah flag set, the target is shifted by one, so verse 5 scrolls to
            // position 6; without it, verse 5 scrolls to position 5.
            when (bismillah) {
                true -> fragment.scrollToVerse(verseNumber + 1, smoothScroll)
                else -> fragment.scrollToVerse(verseNumber, smoothScroll)
            }
        }
    }

    private fun loadYoutubeUrls() {
        try {
            val inputStream: InputStream = this.assets.open("youtube.txt")
            val result = ArrayList<String>()

            // useLines closes the reader once all lines are consumed. Each line, blank ones
            // included, becomes one entry.
            inputStream.bufferedReader().useLines { lines -> lines.forEach { result.add(it) } }
            for (url in result) {
                this.youtubeList.add(url)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a change of the playing verse: jumps the pager to CurrentData's surah, then
     * smooth-scrolls to its verse.
     */
    @Subscribe
    fun onEventMainThread(ev: AppEvents.UpdateCurrentPlayingAyat) {
        Timber.d("ayat changed")
        this.surahViewPager.currentItem = abs(CurrentData.surahNumber - surahPagerAdapter.count)
        changeVerse(
                CurrentData.verseNumber,
                CurrentData.isBismillah,
                CurrentData.surahNumber,
                true
        )
    }

    /**
     * Same as the handler above, but scrolls to the verse without animation.
     */
    @Subscribe
    fun onEventMainThread(ev: AppEvents.UpdateCurrentData) {
        this.surahViewPager.currentItem = abs(CurrentData.surahNumber - surahPagerAdapter.count)
        changeVerse(CurrentData.verseNumber, CurrentData.isBismillah, CurrentData.surahNumber)
    }

    /**
     * Maps pager position p to surah |p - 114|, so position 0 is surah 114 and position 113 is
     * surah 1. It also keeps a position-to-fragment map of the pages the pager currently holds.
     */
    class SurahAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        companion object {
            private var NUM_ITEMS = 114
        }

        /**
         * Filled in instantiateItem and cleared in destroyItem, so it holds only the fragments the
         * pager has live. getRegisteredFragment returns null for any other position.
         */
        var registeredFragments: SparseArray<Fragment> = SparseArray()

        override fun getCount(): Int = NUM_ITEMS

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            this.registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            this.registeredFragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        fun getRegisteredFragment(position: Int): Fragment? {
            return this.registeredFragments[position]
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. The
         * returned fragment is created for surah |position - 114|.
         */
        override fun getItem(position: Int): Fragment {
            val surahNumber = abs(position - NUM_ITEMS)
            return SurahFragment.newInstance(surahNumber)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Every page has an empty title.
            return ""
        }
    }

    companion object {
        /**
         * Launches this screen from the given activity; the surah it shows comes from CurrentData.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, SurahsActivity::class.java))
        }
    }
}
