/*
 * Hosts a pager of 604 reading pages, each a PageFragment, and keeps the toolbar in step with the
 * shared CurrentData state. Pager position and page number are converted both ways with abs(x -
 * 604), so position 0 holds page 604 and position 603 holds page 1. When a page is selected, its
 * first verse is fetched and written into CurrentData and saved as the last read page. Then the
 * title, description and bookmark tint are refreshed from it. EventBus events move the pager to
 * CurrentData.page or re-tint the bookmark button.
 */
package my.sydario.screens.page

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.io.IOException
import java.io.InputStream
import kotlin.math.abs

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.BookmarkType
import my.sydario.models.Page
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.ReadingActivity
import my.sydario.widgets.Mp3Snackbar
import my.sydario.widgets.dialog.BookmarkDialog
import my.sydario.widgets.dialog.QuranSearchDialog
import my.sydario.widgets.dialog.QuranSettingsDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException

class PagesActivity : ReadingActivity() {

    lateinit var pagePagerAdapter: PageAdapter
    /**
     * Filled once by initializeTuneLayout, with one Page per element of the pages_data.json array.
     */
    val pages: ArrayList<Page> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pages)
        EventBus.getDefault().register(this)

        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(CurrentData.backgroundPageHeaderColor)
        findViewById<ViewPager>(R.id.pageViewPager).setBackgroundColor(CurrentData.backgroundPageColor)

        findViewById<ImageView>(R.id.backButton).setColorFilter(CurrentData.toolbarItemColor)
        findViewById<TextView>(R.id.toolbarTitle).setTextColor(CurrentData.toolbarItemColor)
        findViewById<TextView>(R.id.toolbarDescription).setTextColor(CurrentData.toolbarItemColor)
        findViewById<ImageView>(R.id.tuneShowButton).setColorFilter(CurrentData.toolbarItemColor)

        // This PageAdapter is the nested FragmentPagerAdapter below, not the row adapter that
        // PageFragment uses.
        pagePagerAdapter = PageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pageViewPager).adapter = pagePagerAdapter
        // For example, CurrentData.page 1 gives abs(1 - 604) = 603, the last position, and page
        // 604 gives position 0. The listener is only attached afterwards, so this first selection
        // fires no onPageSelected, which is why the next two lines fill the toolbar directly.
        findViewById<ViewPager>(R.id.pageViewPager).currentItem = (abs(CurrentData.page - pagePagerAdapter.count))

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.page_toolbar_title, CurrentData.page)
        findViewById<TextView>(R.id.toolbarDescription).text = getString(R.string.page_toolbar_description, CurrentData.juzuk, CurrentData.surahName, CurrentData.surahType)

        findViewById<ViewPager>(R.id.pageViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Turns the position back into a page number with the same formula (position 0 gives
            // page 604) and fetches that page's first verse. The toolbar is then read from
            // CurrentData after updateVerse has refreshed it.
            override fun onPageSelected(position: Int) {
                SqlRepo.GetFirstVerseFromPagerPage(object : OnFetchVerse {
                    override fun onFetched(result: Verse) {
                        CurrentData.updateVerse(result)
                        UserSettings.lastReadPage = CurrentData.page
                        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.page_toolbar_title, CurrentData.page)
                        findViewById<TextView>(R.id.toolbarDescription).text = getString(R.string.page_toolbar_description, CurrentData.juzuk, CurrentData.surahName, CurrentData.surahType)

                        // Bookmarked pages are stored as one comma-separated string, and whole
                        // tokens are compared, so page 12 matches "3,12" but not "120". onResume
                        // and the BookmarkedVerseInPage handler repeat this check.
                        if (UserSettings.bookmarkedPages.split(",").contains(CurrentData.page.toString())) {
                            findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(AppApplication.context.resources.getColor(R.color.orange))
                        } else {
                            findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(CurrentData.toolbarItemColor)
                        }
                    }

                }, this@PagesActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, abs(position - pagePagerAdapter.count))

            }

            override fun onPageScrollStateChanged(state: Int) {}

        })

        findViewById<ImageView>(R.id.bookmarkButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Looks up the verse for CurrentData.verseId, which onPageSelected last set. The
                // dialog then supplies the id under which the verse is saved as a PAGE bookmark
                // before the button turns orange.
                SqlRepo.GetVerse(object : OnFetchVerse {
                    override fun onFetched(result: Verse) {
                        BookmarkDialog.show(this@PagesActivity, result, object : BookmarkDialog.Listener {
                            override fun onBookmarked(id: String) {
                                BookmarkUtils.saveBookmark(result, BookmarkType.PAGE, id, this@PagesActivity)
                                findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(AppApplication.context.resources.getColor(R.color.orange))
                            }
                        }, true)
                    }
                }, this@PagesActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)

            }
        })

        findViewById<ImageView>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Stops playback before finishing; onBackPressed does the same through
                // closeActivity.
                closeActivity()
                finish()
            }

        })

        initializeTuneLayout()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        val rootView = findViewById<View>(android.R.id.content)
        Utils.stopPlaying()

        // Every resume stops playback and then stores a fresh indefinite Mp3Snackbar, attached to
        // the content view, on AppApplication.
        AppApplication.snackbar = Mp3Snackbar.make(rootView, Snackbar.LENGTH_INDEFINITE)

        if (UserSettings.bookmarkedPages.split(",").contains(CurrentData.page.toString())) {
            findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(AppApplication.context.resources.getColor(R.color.orange))
        } else {
            findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(CurrentData.toolbarItemColor)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeActivity()
    }

    private fun closeActivity() {
        Utils.stopPlaying()
    }

    class PageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Maps each pager position to its live fragment: instantiateItem adds the entry and
         * destroyItem drops it, so only positions the pager currently holds are present.
         */
        var registeredFragments = SparseArray<Fragment>()

        companion object {
            // The page count, returned by getCount and used as the base of every position/page
            // conversion.
            private var NUM_ITEMS = 604
        }

        override fun getCount(): Int = NUM_ITEMS

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            registeredFragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        fun getRegisteredFragment(position: Int): Fragment {
            return registeredFragments[position]
        }

        // Pages run in reverse: position 0 shows the last page.
        override fun getItem(position: Int): Fragment = PageFragment.newInstance(abs(position - NUM_ITEMS))

        /**
         * The title carries the page number with the same reversal as getItem.
         */
        override fun getPageTitle(position: Int): CharSequence = "Halaman ${abs(position - NUM_ITEMS)}"

    }

    @Subscribe
    fun onEventMainThread(bookmarkedVerseInPage: AppEvents.BookmarkedVerseInPage) {
        if (UserSettings.bookmarkedPages.split(",").contains(CurrentData.page.toString())) {
            findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(AppApplication.context.resources.getColor(R.color.orange))
        } else {
            findViewById<ImageView>(R.id.bookmarkButton).setColorFilter(CurrentData.toolbarItemColor)
        }
    }

    @Subscribe
    fun onEventMainThread(updateCurrentData: AppEvents.UpdateCurrentData) {
        // Setting currentItem to a different position makes ViewPager call onPageSelected, which
        // refetches the first verse and refreshes the toolbar. Setting the position already shown
        // does nothing.
        changePage(CurrentData.page)
    }

    private fun changePage(number: Int) {
        findViewById<ViewPager>(R.id.pageViewPager).currentItem = (abs(number - pagePagerAdapter.count))
    }

    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, PagesActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun initializeTuneLayout() {
        try {
            // A JSONException ends the loop and is swallowed, so pages keeps any entries added
            // before it.
            val jsonArray = JSONArray(loadJSONFromAsset())

            for (i in 0 until jsonArray.length()) {
                val page = jsonArray.getJSONObject(i)
                pages.add(Page(page))
            }
        } catch (ignored: JSONException) {
        }

        findViewById<ImageView>(R.id.tuneShowButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                QuranSettingsDialog.show(this@PagesActivity)
            }

        })

        findViewById<FloatingActionButton>(R.id.buttonSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                QuranSearchDialog.open(this@PagesActivity)
            }

        })
    }

    private fun loadJSONFromAsset(): String? {
        var json: String? = null
        try {
            val inStream: InputStream = assets.open("pages_data.json")
            // Reads the whole asset in one call sized by available() and decodes it as UTF-8. An
            // IOException prints its stack trace and returns null.
            val size: Int = inStream.available()
            val buffer = ByteArray(size)
            inStream.read(buffer)
            inStream.close()
            json = String(buffer, charset("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        return json
    }

}
