/*
 * Hosts a paged reader: a ViewPager of 32 pages before noon or 33 from noon on, plus a floating
 * counter of repetitions. Each pager page maps to a content page, shown by MathuratImageFragment
 * or MathuratFragment. The 1-based current page and the remaining count live in UserSettings, so
 * the reader reopens where it was left. On each newly selected page, the listener rewrites the
 * title and calls resetCount to load that page's repetitions. A tap on the counter lowers it by
 * one, or at 1 moves to the next page. The counter's layout can be dragged through onTouch.
 */
package my.sydario.screens.mathurat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.BaseTransientBottomBar

import java.util.Calendar
import java.util.Date

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.screens.ReadingActivity
import my.sydario.widgets.Mp3Snackbar

class MathuratSugraActivity : ReadingActivity(), View.OnTouchListener {

    /**
     * Replaced in onCreate by the half-day count and shown as the total in the toolbar title.
     */
    var pageCount = 33

    lateinit var pagePagerAdapter: PageAdapter

    companion object {

        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MathuratSugraActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mathurats)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(CurrentData.backgroundPageHeaderColor)
        findViewById<ViewPager>(R.id.pageViewPager).setBackgroundColor(CurrentData.backgroundPageColor)
        findViewById<ImageView>(R.id.backButton).setColorFilter(CurrentData.toolbarItemColor)
        findViewById<ImageView>(R.id.revert).setColorFilter(CurrentData.toolbarItemColor)
        findViewById<TextView>(R.id.toolbarTitle).setTextColor(CurrentData.toolbarItemColor)

        val contentView = findViewById<View>(android.R.id.content)

        Utils.stopPlaying()

        // Playback is stopped just before, then a new indefinite snackbar replaces whatever
        // AppApplication.snackbar held.
        AppApplication.snackbar = Mp3Snackbar.make(contentView, BaseTransientBottomBar.LENGTH_INDEFINITE)
        CurrentData.isAlMathurat = true

        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar.AM covers 00:00–11:59. At 09:00 the reader has 32 pages; at 18:00 it has 33.
        pageCount = if (calendar.get(Calendar.AM_PM) == Calendar.PM)
            33
        else
            32

        // A page saved in the evening can exceed the morning count. For example, a saved 33 at
        // 09:00 becomes 32, so currentItem (page minus 1) stays in range.
        if (UserSettings.lastReadMathuratSugraPage > pageCount) {
            UserSettings.lastReadMathuratSugraPage = pageCount
        }

        pagePagerAdapter = PageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pageViewPager).adapter = pagePagerAdapter
        // The listener is attached only after this, so restoring the page does not call
        // resetCount. The saved, partly used count is kept instead of being reloaded.
        findViewById<ViewPager>(R.id.pageViewPager).currentItem = UserSettings.lastReadMathuratSugraPage - 1
        findViewById<ViewPager>(R.id.pageViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 0)
                    findViewById<ImageView>(R.id.revert).visibility = View.GONE
                else
                    findViewById<ImageView>(R.id.revert).visibility = View.VISIBLE
                UserSettings.lastReadMathuratSugraPage = (position + 1)
                // Pads to two digits, so page 5 of 33 reads "05/33".
                val page = String.format("%02d", UserSettings.lastReadMathuratSugraPage)
                findViewById<TextView>(R.id.toolbarTitle).text =
                    "$page/$pageCount"
                resetCount()
            }
        })

        val page = String.format("%02d", UserSettings.lastReadMathuratSugraPage)
        findViewById<TextView>(R.id.toolbarTitle).text =
            "$page/$pageCount"

        findViewById<TextView>(R.id.countTextTop).text =
            UserSettings.mathuratSugraCount.toString()
        findViewById<TextView>(R.id.countText).text = UserSettings.mathuratSugraCount.toString()

        if (UserSettings.lastReadMathuratSugraPage == 1)
            findViewById<ImageView>(R.id.revert).visibility = View.GONE
        else
            findViewById<ImageView>(R.id.revert).visibility = View.VISIBLE
        // Moving to item 0 fires onPageSelected (when the page changes), which also resets the
        // count for page 1.
        findViewById<ImageView>(R.id.revert).setOnClickListener {
            findViewById<ViewPager>(R.id.pageViewPager).currentItem = 0
            UserSettings.lastReadMathuratSugraPage = 1
        }

        findViewById<FloatingActionButton>(R.id.buttonCounter).setOnClickListener {
            if (UserSettings.mathuratSugraCount == 1)
                // lastReadMathuratSugraPage is 1-based while currentItem is 0-based, so this
                // selects the following page. From page 5 (item 4) it moves to item 5, page 6,
                // whose listener then reloads the count.
                findViewById<ViewPager>(R.id.pageViewPager).currentItem = UserSettings.lastReadMathuratSugraPage
            else {
                UserSettings.mathuratSugraCount--
                findViewById<TextView>(R.id.countTextTop).text =
                    UserSettings.mathuratSugraCount.toString()
                findViewById<TextView>(R.id.countText).text =
                    UserSettings.mathuratSugraCount.toString()
            }
        }

        findViewById<LinearLayout>(R.id.buttonCounterLayout).setOnTouchListener(this)

        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            closeActivity()
            finish()
        }
    }

    private fun resetCount() {
        // Maps the last read pager page to its content page number
        val page = when (UserSettings.lastReadMathuratSugraPage) {
            // Pager pages 1–8 keep their numbers, 9–26 become 20–37 and 27–31 become 41–45. This
            // must match getItem's table, or the counter would belong to a different page than the
            // one shown.
            9 -> 20
            10 -> 21
            11 -> 22
            12 -> 23
            13 -> 24
            14 -> 25
            15 -> 26
            16 -> 27
            17 -> 28
            18 -> 29
            19 -> 30
            20 -> 31
            21 -> 32
            22 -> 33
            23 -> 34
            24 -> 35
            25 -> 36
            26 -> 37
            27 -> 41
            28 -> 42
            29 -> 43
            30 -> 44
            31 -> 45
            // This rereads the clock, while getItem uses openedAt. In the evening, page 32 is 46
            // and page 33 is 47; in the morning, page 32 is the last one and is 47.
            32 -> if (Calendar.getInstance().apply {
                    time = Date()
                }.get(Calendar.AM_PM) == Calendar.PM
            ) 46 else 47
            33 -> 47
            else -> UserSettings.lastReadMathuratSugraPage
        }
        // Number of repetitions for the content page
        UserSettings.mathuratSugraCount = when (page) {
            // Worked examples: page 27 maps to 41 and gets 3 repetitions; page 5 stays 5 and gets
            // 1; page 32 at 09:00 maps to 47 and gets 1.
            11 -> 7
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
            34, 35, 36, 37, 41 -> 3
            38, 40 -> 10
            39 -> 100
            else -> 1
        }
        findViewById<TextView>(R.id.countTextTop).text =
            UserSettings.mathuratSugraCount.toString()
        findViewById<TextView>(R.id.countText).text = UserSettings.mathuratSugraCount.toString()
    }

    /**
     * super finishes the activity; playback is then stopped, the same cleanup as the back button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeActivity()
    }

    private fun closeActivity() {
        Utils.stopPlaying()
    }

    var dX: Float = 0F
    var dY: Float = 0F
    var lastAction = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stores the offset between the view's position and the finger's screen position.
                // Each move then places the view at the finger plus that offset, so it keeps the
                // point where it was grabbed.
                dX = view.x - event.rawX
                dY = view.y - event.rawY
                lastAction = MotionEvent.ACTION_DOWN
            }
            MotionEvent.ACTION_MOVE -> {
                view.y = event.rawY + dY
                view.x = event.rawX + dX
                lastAction = MotionEvent.ACTION_MOVE
            }
            else -> return false
        }
        // Down and move are consumed so the layout keeps receiving the gesture; every other action
        // returns false and is left to the default handling.
        return true
    }

    class PageAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Keyed by pager position and kept in step with instantiateItem and destroyItem, so it
         * holds only the fragments the pager currently has.
         */
        var registeredFragments: SparseArray<Fragment> = SparseArray()
        /** Read when the pager opens: its count and pages stay those of that half of the day. */
        private val openedAt = Calendar.getInstance()

        override fun getCount(): Int {
            // Uses the same AM/PM rule as pageCount in onCreate: 32 pages in the morning, 33 in
            // the evening, by the opening time, since the pager must not see its count change.
            return if (openedAt.get(Calendar.AM_PM) == Calendar.AM
            ) {
                32
            } else {
                33
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // FragmentPagerAdapter may return a fragment the manager already holds instead of
            // calling getItem. Recording the returned one keeps the map on the fragment actually
            // shown.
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

        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        override fun getItem(position: Int): Fragment {
            // Maps the pager position to its content page number
            val page = when (position + 1) {
                9 -> 20
                10 -> 21
                11 -> 22
                12 -> 23
                13 -> 24
                14 -> 25
                15 -> 26
                16 -> 27
                17 -> 28
                18 -> 29
                19 -> 30
                20 -> 31
                21 -> 32
                22 -> 33
                23 -> 34
                24 -> 35
                25 -> 36
                26 -> 37
                27 -> 41
                28 -> 42
                29 -> 43
                30 -> 44
                31 -> 45
                32 -> {
                    if (openedAt.get(Calendar.AM_PM) == Calendar.PM) {
                        46
                    } else {
                        47
                    }
                }
                33 -> 47
                else -> position + 1
            }
            // Content pages 23–44, 46 and 47 use MathuratImageFragment; all others, including 45,
            // use MathuratFragment. For example, position 30 (page 31) maps to 45 and gets a
            // MathuratFragment.
            return when (page) {
                23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34,
                35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 46, 47
                -> MathuratImageFragment.newInstance(page)
                else -> MathuratFragment.newInstance(page)
            }
        }
    }
}
