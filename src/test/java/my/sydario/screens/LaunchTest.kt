/*
 * Follows app start-up along the chain a real launch takes. The launcher intent from the package
 * manager builds SplashActivity, and the intent that activity starts builds MainActivity. Each
 * bottom-navigation item is then clicked in turn and the drawer is opened. A screenshot is written
 * after each step, so every screen's look can be checked beside the asserts.
 */
package my.sydario.screens

import android.content.Intent
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.adapters.MainPagerAdapter
import my.sydario.settle
import my.sydario.shot
import my.sydario.widgets.CustomViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as its host runs it: the launcher activity from its intent, on to MainActivity,
 * its four pages through the bottom navigation, and the drawer. Each screen is written as a PNG to
 * target/screens/ (the README's start command prints where).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class LaunchTest {

    @Test
    fun launcherOpensMainActivityWithItsFourPagesAndDrawer() {
        assertTrue(RuntimeEnvironment.getApplication() is AppApplication)
        // getLaunchIntentForPackage gives null when no launcher activity is declared for
        // my.sydario, and the !! then fails the test at this point.
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("my.sydario")!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        shot(splash, "0-splash")
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        val pager = main.findViewById<CustomViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count)
        // A newly made MainPagerAdapter has registered no page until one is instantiated, so
        // position 0 gives null.
        assertNull(MainPagerAdapter(main.fragmentManager).getRegisteredFragment(0)) // no page made yet
        shot(main, "1-home")

        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val pages = listOf(R.id.navigation_surah to "2-select-verse", R.id.navigation_page to "3-search-verse",
            R.id.navigation_settings to "4-settings", R.id.navigation_home to "5-home-again")
        // The items run surah, page, settings, then home. (index + 1) % 4 gives the expected pager
        // item; for example, the fourth click has index 3 and expects (3 + 1) % 4 = 0, back to
        // home.
        for ((index, page) in pages.withIndex()) {
            main.findViewById<android.view.View>(page.first).performClick()
            settle()
            assertEquals((index + 1) % 4, pager.currentItem)
            shot(main, page.second)
        }

        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Passing false opens the drawer without animation, so its open state holds at once.
        drawer.openDrawer(GravityCompat.START, false)
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        shot(main, "6-drawer")
    }
}
