/*
 * Shows a paged reader for a daily set of recitation pages, with 46 pages before noon and 47
 * after, and counts down how many times each page must be repeated. On opening, the activity
 * colours its toolbar from CurrentData and restores the last read page from UserSettings. On every
 * page change it saves that page, updates the title and resets the counter through resetCount.
 * PageAdapter maps each pager position to a text or image fragment and skips page 46 in the
 * morning, and onTouch lets the counter be dragged around the screen.
 */
package my.sydario.screens.mathurat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_mathurats.*

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.screens.ReadingActivity
import my.sydario.widgets.Mp3Snackbar

class MathuratActivity : ReadingActivity(),View.OnTouchListener {
    /**
     * Shown as the total in the title; onCreate sets it from the current half of the day.
     */
    var pageCount = 47

    /**
     * Offset between the dragged view and the finger at touch-down, kept so the view does not jump
     * under the finger while it moves.
     */
    var dX = 0f
    var dY = 0f
    var lastAction: Int = 0

    lateinit var pagePagerAdapter: PageAdapter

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
        AppApplication.snackbar = Mp3Snackbar.make(contentView, Snackbar.LENGTH_INDEFINITE)
        CurrentData.isAlMathurat = true
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Must agree with PageAdapter.getCount, which makes the same AM/PM choice.
        pageCount = if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            47
        } else {
            46
        }
        pagePagerAdapter =
            PageAdapter(supportFragmentManager)
        pageViewPager.adapter = pagePagerAdapter
        // Saved pages are 1-based and pager positions are 0-based, so a saved page 12 opens
        // position 11.
        pageViewPager.currentItem = UserSettings.lastReadMathuratPage-1
        pageViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                if (position == 0){
                    revert.visibility = View.GONE
                }
                else {
                    revert.visibility = View.VISIBLE
                }
                // Position 0 is page 1, so position 11 saves page 12 and shows the title 12/47 in
                // the afternoon.
                UserSettings.lastReadMathuratPage = position+1
                val pageS = String.format("%02d", UserSettings.lastReadMathuratPage)
                toolbarTitle.text = "$pageS/$pageCount"
                // A newly selected page always starts from its own repetition count and drops any
                // partly counted value.
                resetCount()
            }

            override fun onPageScrollStateChanged(state: Int) { }
        })
        // The listener is added after the first item is set, so the title and revert button for
        // the restored page are set here by hand.
        val pageS = String.format("%02d", UserSettings.lastReadMathuratPage)
        toolbarTitle.text = "$pageS/$pageCount"
        // The saved count is shown unchanged, so a page left partly counted resumes where it
        // stopped.
        countTextTop.text = UserSettings.mathuratCount.toString()
        countText.text = UserSettings.mathuratCount.toString()
        if (UserSettings.lastReadMathuratPage == 1) {
            revert.visibility = View.GONE
        }
        else {
            revert.visibility = View.VISIBLE
        }
        // Jumps back to the first page; onPageSelected then resets the count for it.
        revert.setOnClickListener {
            pageViewPager.currentItem = 0
            UserSettings.lastReadMathuratPage = 1
        }
        buttonCounter.setOnClickListener {
            // On the last repetition the tap moves on instead of reaching zero. The 1-based saved
            // page equals the next 0-based position, so from page 11 it opens position 11, which
            // is page 12, and resetCount then sets that page's count.
            if (UserSettings.mathuratCount == 1) {
                pageViewPager.currentItem = UserSettings.lastReadMathuratPage
            }
            else {
                UserSettings.mathuratCount -= 1
                countTextTop.text = UserSettings.mathuratCount.toString()
                countText.text = UserSettings.mathuratCount.toString()
            }
        }
        buttonCounterLayout.setOnTouchListener(this)
        backButton.setOnClickListener {
            closeActivity()
            finish()
        }
    }

    /**
     * Sets the repetitions from the saved page number: page 39 needs 100, pages 38 and 40 need 10,
     * page 11 needs 7, pages 20 to 37 and 41 need 3, and any other page needs 1.
     */
    private fun resetCount() {
        UserSettings.mathuratCount = when (UserSettings.lastReadMathuratPage) {
            11 -> 7
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 41 -> 3
            38, 40 -> 10
            39 -> 100
            else -> 1
        }
        countTextTop.text = UserSettings.mathuratCount.toString()
        countText.text = UserSettings.mathuratCount.toString()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeActivity()
    }

    /**
     * Stops any audio; both the back key and the toolbar back button run it.
     */
    private fun closeActivity() {
        Utils.stopPlaying()
    }

    /**
     * Returns true for down and move so the layout keeps receiving the gesture; any other action
     * returns false and is left to other handlers.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY

        when (event.actionMasked) {

            MotionEvent.ACTION_DOWN -> {

                dX = view.x - x
                dY = view.y - y
                lastAction = MotionEvent.ACTION_DOWN
            }

            MotionEvent.ACTION_MOVE -> {
                // Places the view at the finger position plus the touch-down offset. For example,
                // a view at x 100 touched at raw x 130 gives dX -30, and a move to raw x 180 puts
                // the view at 150.
                view.y = y + dY
                view.x = x + dX
                lastAction = MotionEvent.ACTION_MOVE
            }

            else -> return false
        }
        return true
    }



    class PageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Fragments the pager currently holds, keyed by position. They are added in
         * instantiateItem and removed in destroyItem, so getRegisteredFragment finds only live
         * pages.
         */
        var registeredFragments = SparseArray<Fragment>()
        /** Read when the pager opens: its count and pages stay those of that half of the day. */
        private val openedAt = Calendar.getInstance()
        override fun getCount(): Int {
            // Worked out from the opening time, not the clock, since the pager must not see its
            // count change while it is open.
            return if (openedAt.get(Calendar.AM_PM) == Calendar.AM) {
                46
            } else {
                47
            }
        }

        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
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

        override fun getItem(position: Int): Fragment {
            // In the morning, position 45 becomes page 47, so with 46 items the last position
            // still shows the last page.
            var page = position +1
            // Page 46 is shown only in the afternoon; otherwise the last page follows directly
            if (page == 46) {
                page += if (openedAt.get(Calendar.AM_PM) == Calendar.PM) {
                    0
                } else {
                    1
                }
            }
            // Pages 23 to 44, 46 and 47 are images; every other page, including those listed in
            // the first branch, gets a text MathuratFragment.
            return when (page){
                13,14,15,16,17,18,19,22,45 -> MathuratFragment.newInstance(page)
                23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,46,47 -> MathuratImageFragment.newInstance(page)
                else -> MathuratFragment.newInstance(page)
            }
        }

        /**
         * Every page has an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

    }

    companion object {

        /**
         * Starts the reader with no extras; the page it opens comes from UserSettings.
         */
        fun open(activity: Activity) {
            val intent = Intent(activity, MathuratActivity::class.java)
            activity.startActivity(intent)
        }

    }

}
