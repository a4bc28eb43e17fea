/*
 * Shows the home screen: an Epoxy list of bookmarks, sahabat entries and feed notes under a
 * collapsible app bar that holds today's prayer times and a countdown to the next prayer.
 * onViewCreated wires the list, the toolbar clicks and the app bar behaviour, loads the signed-in
 * profile when there is one, then calls update for the list content and updatePrayerTime for the
 * app bar. update refills bookmarks and, on a first load, requests sahabat entries and the first
 * feed page. Scrolling down asks fetchFeed for further pages, with currentPage, hasNextPage and
 * isLoading tracking the paging. updatePrayerTime picks the current prayer and hands its end time
 * to setTime, which reschedules itself every second through countDownHandler and calls
 * updatePrayerTime again once that time has passed.
 */
package my.sydario.screens.main.home

import android.app.Fragment
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyRecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.abs

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.ActivityUtils
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.DeviceUtils
import my.sydario.Utils.FcmUtils
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.PrayerTimeUtils
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.Utils.getStringWithResKey
import my.sydario.Utils.isValid
import my.sydario.controllers.FeedController
import my.sydario.events.AppEvents
import my.sydario.models.FeedType
import my.sydario.models.Hafiz
import my.sydario.models.Note
import my.sydario.models.PrayerTime
import my.sydario.models.Sahabat
import my.sydario.networking.api.FeedAPI
import my.sydario.networking.api.HafizAPI
import my.sydario.networking.api.SahabatAPI
import my.sydario.networking.response.FeedDataResponse
import my.sydario.networking.response.HafizResponse
import my.sydario.networking.response.SahabatDataResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fields below belong to the fragment instance, not its view, so their values carry over when
 * the view is destroyed and created again.
 */
class HomeFragment : Fragment() {
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * The last feed page requested. fetchFeed sets it before each request and steps it back by one
     * on failure, and the scroll listener asks for currentPage + 1.
     */
    private var currentPage: Int = 1
    /**
     * Set only from a successful feed answer. It stays false until page 1 has loaded, so no paging
     * happens before then.
     */
    private var hasNextPage: Boolean = false
    /**
     * True while a feed request is in flight. The scroll listener checks it so repeated scroll
     * callbacks do not request the same page twice.
     */
    private var isLoading: Boolean = false
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment. It carries the countdown ticks held in clockRunnable.
     */
    private val countDownHandler: Handler = Handler()
    /**
     * Read by the app bar drag callback and used by enableAppNavBar as the current state. It
     * starts false, which matches the collapsed bar set on the first load.
     */
    private var canDragAppNavBar: Boolean = false
    /**
     * The single pending countdown tick. It is removed before it is replaced and when the bar is
     * disabled, so this field never drives more than one tick chain.
     */
    private var clockRunnable: Runnable? = null
    /**
     * Assigned in onViewCreated. update, fetchSahabat and fetchFeed all use it, so none of them
     * may run before onViewCreated has run once.
     */
    lateinit var controller: FeedController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated can run again on the same instance while the registration lasts until
        // onDestroy, and EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // The scroll listener below keeps this exact manager to read the visible positions for
        // paging.
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<EpoxyRecyclerView>(R.id.recycleView).layoutManager = layoutManager
        // A new controller is built every time the view is created, so list content is rebuilt by
        // the update(true) calls below and is not carried over.
        controller = FeedController(activity)
        this.view!!.findViewById<EpoxyRecyclerView>(R.id.recycleView).setController(controller)

        // Both toolbar menu views open the drawer. update shows the plain icon to anonymous users
        // and the avatar to signed-in users.
        this.view!!.findViewById<ImageView>(R.id.toolbarMenu).setOnClickListener{ EventBus.getDefault().post(AppEvents.OpenDrawerLayout()) }
        this.view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).setOnClickListener{ EventBus.getDefault().post(AppEvents.OpenDrawerLayout()) }
        this.view!!.findViewById<ImageView>(R.id.navigationButton).setOnClickListener{ EventBus.getDefault().post(AppEvents.OpenNavigationFragment()) }
        this.view!!.findViewById<LinearLayout>(R.id.locationLayout).setOnClickListener{ EventBus.getDefault().post(AppEvents.RequestChangeLocationManually()) }

        // The navy tint matches the expanded bar. The offset listener switches to black when the
        // bar is fully collapsed and back again when it expands.
        this.view!!.findViewById<ImageView>(R.id.toolbarMenu).setColorFilter(AppApplication.context.resources.getColor(R.color.text_navy_blue))
        this.view!!.findViewById<ImageView>(R.id.navigationButton).setColorFilter(AppApplication.context.resources.getColor(R.color.text_navy_blue))

        val layout = this.view!!.findViewById<AppBarLayout>(R.id.appbar)
        val params = layout.layoutParams as CoordinatorLayout.LayoutParams
        // The drag callback needs an AppBarLayout.Behavior, so one is created when the layout does
        // not declare one.
        if (params.behavior == null) params.behavior = AppBarLayout.Behavior()
        val behavior = params.behavior as AppBarLayout.Behavior
        // Dragging the app bar itself is allowed only while canDragAppNavBar is true, that is,
        // while prayer data is shown.
        val dragCallback = object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return canDragAppNavBar
            }
        }
        behavior.setDragCallback(dragCallback)

        // firstLoad is needed here: canDragAppNavBar already equals false, so without it the early
        // return in enableAppNavBar would skip the initial collapse.
        enableAppNavBar(state = false, firstLoad = true)
        this.view!!.findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Tracks whether the collapsed look is currently applied, so the expanded look is
            // restored only once per expansion.
            var isShow = false
            // -1 marks the scroll range as not read yet. It is read on the first offset callback,
            // and later changes to totalScrollRange are not picked up.
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset is zero or negative. For example, with a range of 300, an offset
                // of -300 gives 0, which means fully collapsed, so the dark icons and the toolbar
                // title are shown.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true
                    this@HomeFragment.view!!.findViewById<ImageView>(R.id.toolbarMenu).setColorFilter(AppApplication.context.resources.getColor(R.color.black))
                    this@HomeFragment.view!!.findViewById<ImageView>(R.id.navigationButton).setColorFilter(AppApplication.context.resources.getColor(R.color.black))
                    this@HomeFragment.view!!.findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE

                } else if (isShow) {
                    isShow = false
                    this@HomeFragment.view!!.findViewById<ImageView>(R.id.toolbarMenu).setColorFilter(AppApplication.context.resources.getColor(R.color.text_navy_blue))
                    this@HomeFragment.view!!.findViewById<ImageView>(R.id.navigationButton).setColorFilter(AppApplication.context.resources.getColor(R.color.text_navy_blue))
                    this@HomeFragment.view!!.findViewById<TextView>(R.id.toolbarTitle).visibility = View.GONE
                }
            }
        })


        this.view!!.findViewById<EpoxyRecyclerView>(R.id.recycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger paging. Upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) {
                    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    val totalItemCount = layoutManager.itemCount
                    val childCount = layoutManager.childCount

                    // The next page is requested once the first visible item reaches the last
                    // screenful. For example, with 20 items and 5 attached children, this fires
                    // from position 15 onward.
                    if (hasNextPage && firstVisiblePosition >= totalItemCount - childCount) {
                        if (!isLoading) {
                            fetchFeed(currentPage + 1)
                        }
                    }
                }
            }
        })
        // initView runs before any data is added, and before the profile request below whose
        // answer calls update.
        controller.initView()

        // udpate data
        if (!HafizSettings.isAnonymousUser) {
            // Only signed-in users load the profile. Its bookmarks and activities are processed
            // before update reads the bookmarks.
            HafizAPI.show(HafizSettings.hafizUserName).enqueue(object : Callback<HafizResponse> {
                override fun onResponse(call: Call<HafizResponse>, response: Response<HafizResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        val hafiz = Hafiz(response.body()!!)
                        if (hafiz.bookmarksString.isValid()) BookmarkUtils.processBookmarks(hafiz.bookmarksString)
                        if (hafiz.activitiesString.isValid()) ActivityUtils.processActivities(hafiz.activitiesString)
                        // FCM registration needs the activity, so it is skipped when the answer
                        // arrives after the fragment has been detached.
                        if (activity != null) FcmUtils.handleFcmTokenRegistration(activity, DeviceUtils.userAgent)
                    }
                    // update(true) runs on success, on an unsuccessful answer and on failure
                    // alike, so the list is always filled with whatever local data exists.
                    update(true)
                }

                override fun onFailure(call: Call<HafizResponse>, t: Throwable) {
                    update(true)
                }

            })

        } else {
            update(true)
        }
        // Prayer times are drawn straight away and do not wait for the profile answer.
        updatePrayerTime()
    }

    override fun onDestroy() {
        // Unregistering happens here, not when the view is destroyed, so events between the two
        // can arrive while view is null; the null checks in update, updatePrayerTime and setTime
        // handle that case.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun enableAppNavBar(state: Boolean, firstLoad: Boolean = false) {
        // Repeated calls with an unchanged state do nothing. firstLoad forces the steps to run
        // even when the state matches.
        if (canDragAppNavBar == state && !firstLoad) return
        // The bar expands with animation when enabled and collapses without animation when
        // disabled.
        view!!.findViewById<AppBarLayout>(R.id.appbar).setExpanded(state, state)
        view!!.findViewById<AppBarLayout>(R.id.appbar).isActivated = state
        // With nested scrolling off, scrolling the list cannot expand or collapse the app bar.
        view!!.findViewById<EpoxyRecyclerView>(R.id.recycleView).isNestedScrollingEnabled = state
        canDragAppNavBar = state
        if (!state) {
            // With no prayer data there is nothing to count down to, so the tick chain is stopped
            // and the title falls back to the fixed string.
            if (clockRunnable != null) countDownHandler.removeCallbacks(clockRunnable)
            view!!.findViewById<TextView>(R.id.toolbarTitle).text = activity.getString(R.string.main_toolbar_title)
        }
    }

    private fun updatePrayerTime() {
        // Ticks and events can come while the view is gone; onViewCreated draws again when it is back.
        if (view == null) return
        // Without prayer data the bar is collapsed and locked. With data it is opened before the
        // rows are filled.
        val prayerData = PrayerTimeUtils.getData
        if (prayerData != null) {
            enableAppNavBar(state = true)
            val prayerTimeResponses = prayerData.prayerTimeResponse
            // Both formatters use the device default time zone and locale, so "today" and the
            // shown times follow the device clock.
            val sdf = SimpleDateFormat("hh:mm a")
            val currentTime = Date()
            // Today's entry is found by comparing its date string with this yyyy-MM-dd string. If
            // no entry matches, the rows and the countdown are left as they were.
            val currentDate = (SimpleDateFormat("yyyy-MM-dd")).format(currentTime)

            var index = 0
            // index is incremented when each entry is read, so inside the match it already points
            // to the entry after today's, which the after-isha branch uses.
            while (index < prayerTimeResponses.size) {
                val prayerTime = PrayerTime(prayerTimeResponses[index++])
                if (prayerTime.date == currentDate) {
                    view!!.findViewById<TextView>(R.id.prayerLocation).text = prayerData.name

                    // The hijri string must split into at least three parts on "-". Part 1 picks
                    // the month string resource, and the date is shown as part 2, month, part 0
                    // and "H"; for example "1445-09-12" gives "12 <prayer_month_09> 1445H".
                    val hijr = prayerTime.hijri.split("-")
                    val month = getStringWithResKey(activity, "prayer_month_" + hijr[1], R.string.general_empty_string)
                    view!!.findViewById<TextView>(R.id.hijrDate).text = String.format("%s %s %sH", hijr[2], month, hijr[0])

                    // An imsak of 0 means the entry has no imsak time, so a dash is shown instead
                    // of a time.
                    view!!.findViewById<TextView>(R.id.imsakTime).text = if (prayerTime.imsak == 0L)
                        "-"
                    else
                        sdf.format(Date(prayerTime.imsak))
                    view!!.findViewById<TextView>(R.id.fajrTime).text = sdf.format(Date(prayerTime.fajr))
                    view!!.findViewById<TextView>(R.id.sunriseTime).text = sdf.format(Date(prayerTime.sunrise))
                    view!!.findViewById<TextView>(R.id.dhuhrTime).text = sdf.format(Date(prayerTime.dhuhr))
                    view!!.findViewById<TextView>(R.id.asrTime).text = sdf.format(Date(prayerTime.asr))
                    view!!.findViewById<TextView>(R.id.maghribTime).text = sdf.format(Date(prayerTime.maghrib))
                    view!!.findViewById<TextView>(R.id.ishaTime).text = sdf.format(Date(prayerTime.isha))

                    // These checks are not exclusive; each passed time overwrites the previous
                    // highlight and countdown, so the last passed prayer wins. For example,
                    // between asr and maghrib, imsak, fajr, sunrise, dhuhr and asr all run, and
                    // asr ends counting down to maghrib.
                    if (currentTime.time > prayerTime.imsak && prayerTime.imsak != 0L) {
                        setTime("imsak", prayerTime.fajr)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.imsak).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.imsakTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    } else {
                        // Before imsak, or before fajr when there is no imsak, the label is isha,
                        // counting down to imsak or else fajr.
                        val endTime = if (prayerTime.imsak != 0L) prayerTime.imsak else prayerTime.fajr
                        setTime("isha", endTime)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.isha).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.ishaTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }

                    if (currentTime.time > prayerTime.fajr) {
                        setTime("fajr", prayerTime.sunrise)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.fajr).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.fajrTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }

                    if (currentTime.time > prayerTime.sunrise) {
                        setTime("sunrise", prayerTime.dhuhr)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.sunrise).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.sunriseTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }

                    if (currentTime.time > prayerTime.dhuhr) {
                        setTime("dhuhr", prayerTime.asr)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.dhuhr).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.dhuhrTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }

                    if (currentTime.time > prayerTime.asr) {
                        setTime("asr", prayerTime.maghrib)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.asr).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.asrTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }

                    if (currentTime.time > prayerTime.maghrib) {
                        setTime("maghrib", prayerTime.isha)
                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.maghrib).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.maghribTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }

                    if (currentTime.time > prayerTime.isha) {
                        // After isha the countdown targets the next entry's imsak or fajr when one
                        // exists. The choice between them depends on whether today's imsak is set.
                        if (prayerTimeResponses.size > index) {
                            val nextDayPrayerTime = PrayerTime(prayerTimeResponses[index])
                            val endTime = if (prayerTime.imsak != 0L) nextDayPrayerTime.imsak else nextDayPrayerTime.fajr
                            setTime("isha", endTime)
                        } else {
                            // With no later entry, today's imsak or fajr is used. setTime takes
                            // the absolute difference, so a past target still yields a
                            // non-negative count.
                            val endTime = if (prayerTime.imsak != 0L) prayerTime.imsak else prayerTime.fajr
                            setTime("isha", endTime)
                        }

                        resetTextViewsColor()
                        view!!.findViewById<TextView>(R.id.isha).setTextColor(activity.resources.getColor(R.color.text_black))
                        view!!.findViewById<TextView>(R.id.ishaTime).setTextColor(activity.resources.getColor(R.color.text_black))
                    }
                }
            }

            // The icon colour reflects the stored setting each time prayer data is drawn.
            if (UserSettings.userAppLocationEnabled) {
                view!!.findViewById<ImageView>(R.id.enableLocationIcon).setColorFilter(AppApplication.context.resources.getColor(R.color.colorPrimary))
            } else {
                view!!.findViewById<ImageView>(R.id.enableLocationIcon).setColorFilter(AppApplication.context.resources.getColor(R.color.text_gray))
            }

            // The listener is set again on every run, replacing the earlier one.
            view!!.findViewById<RelativeLayout>(R.id.enableLocationButton).setOnClickListener {
                // Turning location on is only requested through an event, and the setting is not
                // changed here. Turning it off clears the setting and greys the icon at once.
                if (!UserSettings.userAppLocationEnabled) {
                    Utils.showToast(activity.getString(R.string.prayer_turning_on_location))
                    EventBus.getDefault().post(AppEvents.EnableLocationClicked())
                } else {
                    UserSettings.userAppLocationEnabled = false
                    view!!.findViewById<ImageView>(R.id.enableLocationIcon).setColorFilter(AppApplication.context.resources.getColor(R.color.text_gray))
                    Utils.showToast(activity.getString(R.string.prayer_location_turned_off))
                }
            }
        } else {
            enableAppNavBar(state = false)
        }
    }

    /**
     * All seven labels and times are set to grey so that the caller can then mark exactly one pair
     * in black.
     */
    private fun resetTextViewsColor() {
        view!!.findViewById<TextView>(R.id.imsak).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.fajr).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.sunrise).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.dhuhr).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.asr).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.maghrib).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.isha).setTextColor(activity.resources.getColor(R.color.text_gray))

        view!!.findViewById<TextView>(R.id.imsakTime).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.fajrTime).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.sunriseTime).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.dhuhrTime).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.asrTime).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.maghribTime).setTextColor(activity.resources.getColor(R.color.text_gray))
        view!!.findViewById<TextView>(R.id.ishaTime).setTextColor(activity.resources.getColor(R.color.text_gray))
    }

    private fun setTime(key: String, targetTime: Long) {
        // The countdown can still fire after the fragment is detached or its view is gone. Without
        // an activity there is no way to resolve strings, and without a view nothing to draw; the
        // chain ends here and onViewCreated starts it again.
        if (activity == null || view == null) return
        val currentTime = Date()
        // The absolute value keeps the count non-negative even when targetTime is already in the
        // past.
        val milis = abs(targetTime - currentTime.time)
        val prayerName = getStringWithResKey(activity, "prayer_time_$key", R.string.general_empty_string)
        view!!.findViewById<TextView>(R.id.currentPrayerName).text = prayerName
        view!!.findViewById<TextView>(R.id.toolbarTitle).text = prayerName
        // For example, 3,725,000 ms gives 3725 seconds, 62 minutes and 1 hour, so m = 2 and s = 5,
        // which uses the hour-minute-second format. 45,000 ms gives 45 seconds and 0 minutes,
        // which uses the seconds-only format.
        val seconds = (milis / 1000).toInt()
        val minutes = seconds / 60
        val hours = minutes / 60

        val m = minutes - (hours * 60)
        val s = seconds - (minutes * 60)
        if (hours > 0) {
            view!!.findViewById<TextView>(R.id.toNextPrayerTime).text = activity.getString(R.string.prayer_time_hour_minute_second, hours, m, s)
        } else if (minutes > 0) {
            view!!.findViewById<TextView>(R.id.toNextPrayerTime).text = activity.getString(R.string.prayer_time_minute_second, m, s)
        } else {
            view!!.findViewById<TextView>(R.id.toNextPrayerTime).text = activity.getString(R.string.prayer_time_second, s)
        }

        if (clockRunnable != null) countDownHandler.removeCallbacks(clockRunnable)
        clockRunnable = Runnable {
            // currentTime was captured when this tick was scheduled, so the switch to the next
            // prayer happens on the tick after targetTime has passed. updatePrayerTime then re-runs
            // the whole selection.
            if (currentTime.time > targetTime) {
                updatePrayerTime()
            } else {
                setTime(key, targetTime)
            }
        }

        // Each tick posts the next one after 1000 ms, so the label refreshes about once a second
        // until targetTime has passed.
        countDownHandler.postDelayed(clockRunnable, 1000)
    }

    private fun update(firstLoad: Boolean) {
        // Events and the profile answer can come while the view is gone; onViewCreated runs
        // update(true) again when it is back.
        if (view == null) return
        // Bookmarks are added when the list is non-empty and cleared when it is null or empty. In
        // both cases the bookmark view models are then rebuilt.
        val bookmarkList = BookmarkUtils.getBookmarks()
        if (bookmarkList != null && bookmarkList.size != 0)
            this.controller.addBookmarks(bookmarkList)
        else
            this.controller.clearBookmarks()
        this.controller.addBookmarkViewModels()

        // sahabat
        if (firstLoad) {
            // Sahabat entries and the scroll to the top are requested only on a first load, so
            // UpdateCurrentData events do not fetch them again.
            fetchSahabat()
            // A fresh Handler delays the scroll to the top by one second, which gives the first
            // content time to be added.
            Handler().postDelayed({
                // the fragment view may already be gone when this runs
                view?.findViewById<EpoxyRecyclerView>(R.id.recycleView)?.smoothScrollToPosition(0)
            }, 1000)
        }

        // hafidz
        if (HafizSettings.isAnonymousUser) {
            view!!.findViewById<ImageView>(R.id.toolbarMenu).visibility = View.VISIBLE
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).visibility = View.GONE
        } else {
            // Only signed-in users get the feed, and page 1 is requested only on a first load.
            if (firstLoad) this@HomeFragment.fetchFeed(1)
            view!!.findViewById<ImageView>(R.id.toolbarMenu).visibility = View.GONE
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).visibility = View.VISIBLE
            val uri = Uri.parse(HafizSettings.profilePicture)
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).setImageURI(uri, null)
            // The letter image made from the user name is shown as a placeholder until the profile
            // picture has loaded, or when it does not load.
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).hierarchy.setPlaceholderImage(ImageUtils.createLetterImage(activity, HafizSettings.hafizUserName))
        }
    }

    private fun fetchSahabat() {
        SahabatAPI.getSahabats().enqueue(object : Callback<SahabatDataResponse> {
            override fun onResponse(call: Call<SahabatDataResponse>, response: Response<SahabatDataResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!
                    var index = 0
                    // The flag passed to each Sahabat is true only for the last entry, by its
                    // position in the response.
                    for (sahabatResponse in data.getSahabatResponses()) {
                        controller.addSahabat(Sahabat(sahabatResponse, index == data.getSahabatResponses().size - 1))
                        // The controller rebuilds after each added entry, not once after the loop.
                        controller.update()
                        index++
                    }
                }
            }

            // Failures are dropped with no retry; sahabat entries are only requested again on the
            // next first-load update.
            override fun onFailure(call: Call<SahabatDataResponse>, t: Throwable) {}
        })
    }

    private fun fetchFeed(page: Int) {
        currentPage = page
        // isLoading is set before the request and cleared in both callbacks, so a failed request
        // does not block later paging; a failed page is stepped back so the next scroll asks again.
        isLoading = true
        // Bookmarks are refreshed in the controller before each page request, including paging
        // requests.
        this@HomeFragment.controller.fetchBookmarks()
        FeedAPI.getItems(currentPage).enqueue(object : Callback<FeedDataResponse> {
            override fun onResponse(call: Call<FeedDataResponse>, response: Response<FeedDataResponse>) {
                isLoading = false
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!
                    // For example, totalPages 3 with page 2 gives 1, so a next page exists; page 3
                    // gives 0, so paging stops.
                    this@HomeFragment.hasNextPage = (data.getTotalPages() - data.getPage()) >= 1
                    for (feedResponse in data.getFeedResponse()) {
                        // Only NOTE items are added to the list. Other feed types are skipped, but
                        // the controller still rebuilds for them.
                        if (feedResponse.type == FeedType.NOTE) {
                            val noteResponse = feedResponse.noteResponse
                            val note = Note(noteResponse)
                            this@HomeFragment.controller.addNote(note)
                        }
                        controller.update()
                    }
                } else {
                    currentPage = page - 1
                }
            }

            override fun onFailure(call: Call<FeedDataResponse>, t: Throwable) {
                isLoading = false
                currentPage = page - 1
            }
        })
    }

    /**
     * With no threadMode given, EventBus delivers each of these events on the thread that posts
     * it.
     */
    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateCurrentData) {
        // update(false) refreshes the bookmarks and the toolbar avatar only. No sahabat or feed
        // request is made.
        this.update(false)
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.LoggedIn) {
        // Login, logout and a new note all run a full first-load update, which requests sahabat
        // entries and, for signed-in users, feed page 1 again.
        this.update(true)
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.LoggedOut) {
        this.update(true)
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.NoteAdded) {
        this.update(true)
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.PrayerTimeUpdated) {
        // This redraws the prayer rows from the updated data and restarts the countdown, or
        // disables the bar if the data is now missing.
        updatePrayerTime()
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdatedAppLanguage) {
        // Only the countdown is stopped on a language change. Labels are refreshed the next time
        // updatePrayerTime runs.
        if (clockRunnable != null) countDownHandler.removeCallbacks(clockRunnable)
    }
}
