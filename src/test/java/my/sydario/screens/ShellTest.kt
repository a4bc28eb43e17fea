/*
 * Exercises MainActivity's drawer entries and links, the first-start language dialog, the
 * forced-update dialog and a Branch deep link. Each test sets the UserSettings and HafizSettings
 * values it depends on, because those values persist between tests, and freshEventBus runs before
 * each test. A click's result is read as the shadow's next started intent, one intent per click,
 * so clicks and reads must stay paired in order. The language and update tests put back what they
 * change in finally blocks.
 */
package my.sydario.screens

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.freshEventBus
import my.sydario.events.AppEvents
import my.sydario.screens.main.settings.SelectAppLanguageDialog
import my.sydario.screens.mathurat.MathuratActivity
import my.sydario.screens.mathurat.MathuratSugraActivity
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.screens.navigation.LoginActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.texts
import my.sydario.standIn
import io.branch.referral.Branch
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Locale

/** Jobs 2, 3, 4 and 8: the drawer, the app language, the forced update and the Branch deep link, all on MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class ShellTest {

    @Before
    fun newProcess() = freshEventBus()

    /**
     * A null intent builds MainActivity with a default launch intent.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()

    @Test
    fun drawerEntriesOpenTheirScreensAndLinksAndLogoutAsksFirst() {
        // With a language already chosen, the first-start language dialog does not open over the
        // drawer; the language test sets this to false and gets the dialog.
        UserSettings.userDefaultLanguageSet = true
        // An empty token leaves the default header, so clicking the header starts LoginActivity.
        HafizSettings.hafizToken = ""
        val main = launch()
        // Each call clicks one entry and takes the intent it started. nextStartedActivity is null
        // when nothing started, so the caller's !! or .data then fails.
        fun open(id: Int): Intent {
            main.findViewById<View>(id).performClick()
            settle()
            return shadowOf(main).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, open(R.id.layout_default_header).component!!.className)
        assertEquals(MathuratSugraActivity::class.java.name, open(R.id.mathuratSugra).component!!.className)
        assertEquals(MathuratActivity::class.java.name, open(R.id.mathuratKubra).component!!.className)
        // Either of the two Mathurat audio URLs is accepted, because the test does not fix which
        // of them the entry picks.
        assertTrue(open(R.id.mathuratMp3).data.toString() in listOf(CurrentData.mathuratAmUrl, CurrentData.mathuratPmUrl))
        for ((id, page) in listOf(R.id.tajwid to "tajwid", R.id.about to "sumbang", R.id.facebook to "facebook",
                R.id.twitter to "twitter", R.id.instagram to "instagram", R.id.youtube to "youtube")) {
            // Every web link carries the current app language as its language query parameter.
            assertEquals("${Constants.WEB_URL}/$page?language=${UserSettings.userAppLanguage}", open(id).data.toString())
        }
        for (id in listOf(R.id.contact, R.id.gmail)) {
            val mail = open(id)
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            // substringBefore("?") drops any subject or body query, so only the mail address is
            // compared.
            assertEquals("mailto:" + main.getString(R.string.email_sydario), mail.data.toString().substringBefore("?"))
        }
        assertEquals(main.getString(R.string.version_app, "4.0.5"), main.findViewById<TextView>(R.id.version).text.toString())
        assertEquals("appmarket://details?id=my.sydario", open(R.id.version).data.toString())

        HafizSettings.hafizToken = "drawer-token"
        HafizSettings.hafizUserName = "drawer_user"
        // On UpdatedProfile the header re-reads the user name just stored in HafizSettings.
        EventBus.getDefault().post(AppEvents.UpdatedProfile())
        assertEquals("drawer_user", main.findViewById<TextView>(R.id.userName).text.toString())
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        shot(main, "drawer-user")
        assertEquals(HafizDetailsActivity::class.java.name, open(R.id.layout_user).component!!.className)
        main.findViewById<View>(R.id.logout).performClick()
        // The logout click alone does not sign out. Only the confirmation dialog's positive button
        // does.
        assertFalse(HafizSettings.isAnonymousUser)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(HafizSettings.isAnonymousUser)
        // Once signed out, the default header with the login entry is visible again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_default_header).visibility)
    }

    @Test
    fun firstStartAsksForTheLanguageAndTheChoiceChangesTheStrings() {
        // No language is chosen yet, so setting up MainActivity opens SelectAppLanguageDialog.
        UserSettings.userDefaultLanguageSet = false
        UserSettings.showUserDefaultLanguageSetDialog = false
        // The choice changes the default Locale. The finally block puts the Locale and the
        // language settings back to "ms", so later tests get Malay text.
        val locale = Locale.getDefault()
        try {
            choosesIndonesian()
        } finally {
            Locale.setDefault(locale)
            UserSettings.userAppLanguage = "ms"
            UserSettings.userDefaultLanguageSet = false
        }
    }

    private fun choosesIndonesian() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Before the choice, strings come from the language the app starts in.
        assertEquals("Tanda Bacaan", controller.get().getString(R.string.feed_title_bookmark))
        val dialog = controller.get().supportFragmentManager.fragments.filterIsInstance<SelectAppLanguageDialog>().single()
        dialog.requireView().findViewById<View>(R.id.buttonID).performClick()
        // Advancing the main looper a second runs work that the click posted with a delay, before
        // the new strings are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
        assertEquals("id", UserSettings.userAppLanguage)
        assertTrue(UserSettings.userDefaultLanguageSet)
        val indonesian = texts(controller.get().window.decorView) // Home, the Settings page, the drawer
        // The message on failure is the full list of texts found, which shows which expected
        // string is absent.
        assertTrue(indonesian.toString(), indonesian.containsAll(listOf("Fitur Populer", "Pengaturan", "Bahasa Aplikasi", "Beranda", "Masuk / Daftar")))
        shot(controller.get(), "language-id")
    }

    @Test
    fun serverVersionAtOrAboveTheBuildForcesAnUndismissableUpdate() {
        UserSettings.userDefaultLanguageSet = true
        // Sets invalid_android_version in the config to 205. With 205 the update is forced, and
        // with 204 it is not, which places the build's threshold between those two values.
        standIn("PUT", "config/", "invalid_android_version=205")
        try {
            val main = launch()
            // The config arrives after launch, so the dialog is polled for.
            assertTrue(await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(main.getString(R.string.dialog_update_title), shadowOf(dialog).title)
            // Back does not dismiss the forced-update dialog.
            dialog.onBackPressed()
            assertTrue(dialog.isShowing)
            assertTrue(UserSettings.forcedUpdate)

            standIn("PUT", "config/", "invalid_android_version=204")
            // reset clears the record of the last dialog, so the null check below sees only
            // dialogs raised by the second launch.
            ShadowAlertDialog.reset()
            launch()
            // With a condition that is never true, await just waits its full time, which gives the
            // config answer time to arrive.
            await(3) { false }
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertFalse(UserSettings.forcedUpdate)
        } finally {
            // Setting 0 puts the config back, so other tests see no forced update.
            standIn("PUT", "config/", "invalid_android_version=0")
        }
    }

    @Test
    fun aVerseLinkReachesBranchWhichStopsForWantOfAKey() {
        UserSettings.userDefaultLanguageSet = true
        // Logging is turned on so Branch writes under the BranchSDK tag that ShadowLog is read
        // for.
        Branch.enableLogging()
        ShadowLog.clear()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://sydario.app.link/verse?type=verse&pid=2"))
        // setClass keeps the link's action and data but sends the intent straight to MainActivity.
        val main = launch(link.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java))
        await(3) { false }
        // the session MainActivity starts ends in Branch's key error, so openDeepLink never runs
        assertTrue(ShadowLog.getLogsForTag("BranchSDK").any { it.msg.contains("Please enter your branch_key") })
        // Because the session failed, no activity is started from the link.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
