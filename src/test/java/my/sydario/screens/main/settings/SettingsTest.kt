/*
 * Drives MainActivity's settings page under Robolectric and checks that its theme, font size,
 * audio speed, storage, qari, translation, language and donation controls update CurrentData,
 * UserSettings and the views on screen. Each test calls openSettings first, because tap,
 * pageColour and the fragment checks read the activity, fragment and page view it caches. Every
 * helper click is followed by a settle, so work the click posts has run before the next assertion.
 * openReader follows the preview into SurahsActivity so that the reader's colours and texts can be
 * checked. The Huawei availability static is set by some tests and put back after each one.
 */
package my.sydario.screens.main.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.iap.IapClient
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings
import my.sydario.Utils.getVerseMp3Url
import my.sydario.Utils.translationSourceDisplay
import my.sydario.adapters.MainPagerAdapter
import my.sydario.await
import my.sydario.events.AppEvents
import my.sydario.freshEventBus
import my.sydario.screens.CelebrationActivity
import my.sydario.screens.MainActivity
import my.sydario.screens.surah.SurahsActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.texts
import my.sydario.widgets.CustomViewPager
import my.sydario.widgets.dialog.QariDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The settings page (page 4 of MainActivity), the theme editor and the donation flow. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class SettingsTest {

    /**
     * Kept so the language test can reach MainActivity through controller.get() after it comes
     * back in English.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var settings: SettingsFragment
    private lateinit var page: View

    private fun openSettings() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        main = controller.get()
        main.findViewById<View>(R.id.navigation_settings).performClick()
        settle()
        // Index 3 is the fourth pager page; the cast throws if the adapter puts another fragment
        // there.
        settings = (main.findViewById<CustomViewPager>(R.id.viewPager).adapter as MainPagerAdapter).getFragment(3) as SettingsFragment
        page = settings.view!!
    }

    /**
     * Settles after every click, so with times = 10 each click sees the state the previous click
     * left; ids are looked up in the cached page view.
     */
    private fun tap(id: Int, times: Int = 1) = repeat(times) { page.findViewById<View>(id).performClick(); settle(2) }

    /**
     * Throws ClassCastException unless the theme gives the preview a plain ColorDrawable
     * background.
     */
    private fun pageColour() = (page.findViewById<View>(R.id.verseBackground).background as ColorDrawable).color

    /**
     * The last fragment of the type is the sheet opened most recently; throws
     * NoSuchElementException if none is showing.
     */
    private inline fun <reified T : Fragment> sheet() = main.supportFragmentManager.fragments.filterIsInstance<T>().last()

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so a second call returns
     * null unless another activity was started in between.
     */
    private fun started() = shadowOf(main).nextStartedActivity?.component?.className

    private fun answer(button: Int) {
        // Clicks the given button on the most recently shown AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        settle(2)
    }

    /** Opens the surah reader the way the preview does: tap the verse, then "verse" in its dialog. */
    private fun openReader(): SurahsActivity {
        tap(R.id.verseBackground)
        answer(AlertDialog.BUTTON_NEGATIVE)
        // The activity MainActivity asked for is built from its queued intent, because Robolectric
        // does not launch started activities on its own.
        return Robolectric.buildActivity(SurahsActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    @After
    fun servicesAway() {
        // The availability static outlives a single test, so without this reset later tests would
        // also take the Huawei path.
        HuaweiApiAvailability.availability = ConnectionResult.SERVICE_MISSING
    }

    @Test
    fun themePresetsRecolourThePreviewAndTheReader() {
        openSettings()
        // Ends on the black preset so that the screenshot and the reader show the dark theme.
        for ((button, colour) in listOf(R.id.themeLight to R.color.white, R.id.themeDefault to R.color.colorPage,
                R.id.themeBlack to R.color.blackPage)) {
            tap(button)
            // Polls because the recolour may be posted rather than applied during the click.
            assertTrue(await { pageColour() == main.getColor(colour) })
        }
        shot(main, "settings-dark")
        val reader = openReader()
        // The reader picks up the theme chosen last on the settings page.
        assertEquals(main.getColor(R.color.blackPage), (reader.findViewById<View>(R.id.surahViewPager).background as ColorDrawable).color)
    }

    @Test
    fun editedThemeColoursAreSavedReadBackAndUsedByTheReader() {
        openSettings()
        tap(R.id.editThemeButton)
        val editor = Robolectric.buildActivity(EditThemeActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        settle()
        for ((swatch, colour) in listOf(R.id.color3 to Color.BLUE, R.id.color5 to Color.YELLOW)) {
            editor.findViewById<View>(swatch).performClick()
            settle()
            // Each swatch opens a ColorPickerDialog; the test then hands the colour straight to
            // the activity's listener instead of using the picker.
            assertTrue(editor.supportFragmentManager.fragments.any { it is ColorPickerDialog })
            editor.onColorSelected(0, colour)
        }
        shot(editor, "settings-edit-theme")
        editor.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(editor.isFinishing)
        // Per these asserts, swatch color3 feeds the custom page background and color5 the custom
        // maksud text colour.
        assertEquals(Color.BLUE, CurrentData.backgroundPageColorCustom)
        assertEquals(Color.YELLOW, CurrentData.fontMaksudColorCustom)
        assertTrue(await { pageColour() == Color.BLUE })
        assertEquals(Color.YELLOW, page.findViewById<TextView>(R.id.verseMaksud).currentTextColor)
        // Switching to the default preset and back to custom shows that the custom colours are
        // stored, not only applied to the preview.
        tap(R.id.themeDefault)
        assertTrue(await { pageColour() == main.getColor(R.color.colorPage) })
        tap(R.id.themeCustom)
        assertTrue(await { pageColour() == Color.BLUE })
        assertEquals(Color.BLUE, (openReader().findViewById<View>(R.id.surahViewPager).background as ColorDrawable).color)
    }

    @Test
    fun fontSizeStopsAtItsLowerLimitAndAudioSpeedStaysWithinItsBounds() {
        openSettings()
        val verse = page.findViewById<TextView>(R.id.verseText)
        // fontSize is an offset on a 22sp base: 0 gives 22sp, -8 gives 14sp, -5 gives 17sp.
        val sp = main.resources.displayMetrics.scaledDensity
        tap(R.id.tuneTextSizeReset)
        tap(R.id.tuneTextSizeMinus, 10)
        // Ten minus taps from 0 stop at -8, so the lower limit holds.
        assertEquals(-8f, CurrentData.fontSize)
        assertEquals(14 * sp, verse.textSize)
        tap(R.id.tuneTextSizePlus, 3)
        assertEquals(-5f, CurrentData.fontSize)
        assertTrue(await { verse.textSize == 17 * sp })
        tap(R.id.tuneTextSizeReset)
        assertEquals(22 * sp, verse.textSize)

        tap(R.id.tuneAudioSpeedReset)
        // Eight taps each way from 1.0 reach the bounds 2.0 and 0.2; the float asserts allow a
        // 0.01 tolerance.
        tap(R.id.tuneAudioSpeedPlus, 8)
        assertEquals("2.0x", ShadowToast.getTextOfLatestToast())
        assertEquals(2f, CurrentData.audioSpeed, 0.01f)
        tap(R.id.tuneAudioSpeedReset)
        assertEquals(1f, CurrentData.audioSpeed)
        tap(R.id.tuneAudioSpeedMinus, 8)
        assertEquals("0.2x", ShadowToast.getTextOfLatestToast())
        assertEquals(0.2f, CurrentData.audioSpeed, 0.01f)
    }

    @Test
    fun settingsPageWithoutItsViewLetsItsEventsPassAndDrawsAgainWhenBack() {
        freshEventBus()
        CurrentData.fontSize = 0f
        openSettings()
        // Detaching destroys the fragment's view while the fragment stays in the manager, so the
        // events below reach a fragment that has no view.
        main.fragmentManager.beginTransaction().detach(settings).commitNow()
        EventBus.getDefault().post(AppEvents.LoggedOut())
        // With offset 2 the reattached page must draw at 22 + 2 = 24sp.
        CurrentData.fontSize = 2f
        EventBus.getDefault().post(AppEvents.UpdateFontSize())
        settle()
        main.fragmentManager.beginTransaction().attach(settings).commitNow()
        val verse = settings.view!!.findViewById<TextView>(R.id.verseText)
        assertTrue(await { verse.textSize == 24 * main.resources.displayMetrics.scaledDensity })
        // CurrentData is shared static state, so the offset is put back for later tests.
        CurrentData.fontSize = 0f
        // no handler failed (EventBus catches and logs what one throws)
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.msg.startsWith("Could not dispatch") })
    }

    @Test
    fun saveAudioAsksForStorageAndManageAudioOpensItsTwoScreens() {
        openSettings()
        tap(R.id.saveSelectionLayout)
        // Without the storage permissions, the save row only requests them with this code, and the
        // manage button opens no sheet.
        assertEquals(Constants.PERMISSION_REQUEST_CODE_STORAGE, shadowOf(main).lastRequestedPermission.requestCode)
        tap(R.id.manageButton)
        assertTrue(main.supportFragmentManager.fragments.none { it is SelectManageAudioDialog })

        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(R.id.saveSelectionLayout)
        // The negative answer turns saving off; the positive answer turns it on and shows the
        // stored total size.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(CurrentData.saveFileOnDevice)
        assertEquals(main.getString(R.string.setting_not_save_file), page.findViewById<TextView>(R.id.selectionText).text)
        tap(R.id.saveSelectionLayout)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(CurrentData.saveFileOnDevice)
        assertEquals(main.getString(R.string.setting_save_file, CurrentData.totalFileSize), page.findViewById<TextView>(R.id.selectionText).text)

        // Each button in the manage sheet is paired with the screen it must start.
        for ((button, screen) in listOf(R.id.buttonVerse to ManageAudioStorageActivity::class.java,
                R.id.buttonWord to ManageWordAudioStorageActivity::class.java)) {
            tap(R.id.manageButton)
            sheet<SelectManageAudioDialog>().requireView().findViewById<View>(button).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            shot(Robolectric.buildActivity(screen, intent).setup().visible().get(), "settings-" + screen.simpleName)
        }
    }

    @Test
    fun qariLanguageTranslationsAndPlayPreview() {
        openSettings()
        tap(R.id.qariSelectionLayout)
        val qaries = main.fragmentManager.fragments.filterIsInstance<QariDialog>().last().dialog!!.findViewById<ListView>(R.id.list_view)
        // Builds the row view for position 1 and clicks it; this works only if the row view
        // carries its own click listener.
        qaries.adapter.getView(1, null, qaries).performClick()
        assertEquals("AbdulBaset AbdulSamad (Mujawwad)", page.findViewById<TextView>(R.id.qariText).text)
        assertEquals("all_verses_audio/abdulbaset_mujawwad", CurrentData.playingQariUrl)

        // Starting from only "ms,", tapping ID and EN appends them in tap order and tapping MS
        // removes it, giving "id,en,".
        UserSettings.userTranslationLanguage = "ms,"
        tap(R.id.translationID)
        tap(R.id.translationEN)
        tap(R.id.translationMS)
        assertEquals("id,en,", UserSettings.userTranslationLanguage)
        assertFalse(page.findViewById<CheckBox>(R.id.translationMS).isChecked)
        val reader = openReader()
        settle()
        val shown = texts(reader.window.decorView).joinToString("\n")
        // The reader labels each shown translation with "- " and its source name, so only the
        // checked languages appear.
        assertTrue(shown, shown.contains("- " + "id".translationSourceDisplay()) && shown.contains("- " + "en".translationSourceDisplay()))
        assertFalse(shown.contains("- " + "ms".translationSourceDisplay()))

        // Registers a 5000 ms clip at the verse URL so that ShadowMediaPlayer can prepare it when
        // play is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CurrentData.verseId.getVerseMp3Url()), ShadowMediaPlayer.MediaInfo(5000, 0))
        tap(R.id.play)
        assertTrue(await { AppApplication.mediaPlayer.isPlaying })
        assertTrue(AppApplication.snackbar!!.isShown)
        shot(main, "settings-play")
        // A second tap on play stops the playback the first tap started.
        tap(R.id.play)
        assertFalse(AppApplication.mediaPlayer.isPlaying)

        tap(R.id.languageSelectionLayout)
        sheet<SelectAppLanguageDialog>().requireView().findViewById<View>(R.id.buttonEN).performClick()
        assertEquals("en", UserSettings.userAppLanguage)
        // Idling a second lets MainActivity come back in English.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // MainActivity comes back in English
        val english = texts(controller.get().window.decorView) // Home, the Settings page, the drawer
        assertTrue(english.toString(), english.containsAll(listOf("Popular Features", "Settings", "App Language", "Home", "Log In / Sign Up")))
        controller.get().findViewById<View>(R.id.languageSelectionLayout).performClick()
        settle()
        val sheet = controller.get().supportFragmentManager.fragments.filterIsInstance<SelectAppLanguageDialog>().last()
        assertEquals("Choose the app language", sheet.requireView().findViewById<TextView>(R.id.sheetTitle).text.toString())
        shot(controller.get(), "settings-language-en")
    }

    @Test
    fun playDonationRunsUntilBillingIsUnavailableAndCelebratesOnlyAPurchaseTheTestMakes() {
        openSettings()
        // Installs Play services before the tap, so the donation flow can offer Google Play.
        installPlayServices()
        // With Huawei also available, a service picker follows the level choice; in the Huawei
        // test, which installs no Play packages, Gold goes straight to the Huawei request.
        HuaweiApiAvailability.availability = ConnectionResult.SUCCESS
        tap(R.id.donation)
        sheet<SelectLevelDialog>().requireView().findViewById<View>(R.id.buttonSilver).performClick()
        settle()
        sheet<SelectServiceDialog>().requireView().findViewById<View>(R.id.buttonGMS).performClick()
        settle()
        // Silver maps to suffix _2; Gold maps to _3 in the Huawei test.
        assertEquals(Constants.DONATION_PRODUCT_ID + "_2", settings.selectedDonationLevel)
        // The billing client is not ready under Robolectric, so no purchase screen starts.
        assertFalse(settings.billingClient.isReady)
        assertNull(started())

        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // A purchase with state 4 starts nothing; one with state 0 starts CelebrationActivity
        // exactly once, as the final null check shows.
        settings.onPurchasesUpdated(ok, mutableListOf(Purchase("{\"purchaseState\":4,\"purchaseToken\":\"p\"}", "")))
        assertNull(started())
        settings.onPurchasesUpdated(ok, mutableListOf(Purchase("{\"purchaseState\":0,\"purchaseToken\":\"t\"}", "")))
        assertEquals(CelebrationActivity::class.java.name, started())
        assertNull(started())
    }

    @Test
    fun huaweiDonationCelebratesOnlyAPaidAnswerAndTellsCancelAndFailure() {
        openSettings()
        HuaweiApiAvailability.availability = ConnectionResult.SUCCESS
        // Repeats the whole flow for each answer: open donation, pick Gold, then deliver the given
        // result to the Huawei request.
        fun buy(answer: Intent?) {
            tap(R.id.donation)
            sheet<SelectLevelDialog>().requireView().findViewById<View>(R.id.buttonGold).performClick()
            settle()
            val request = shadowOf(main).nextStartedActivity
            assertEquals(Constants.DONATION_PRODUCT_ID + "_3", request.getStringExtra(IapClient.EXTRA_PRODUCT_ID))
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer)
            settle()
        }
        // The test expects this return code to bring up the cancel message.
        buy(Intent().putExtra(IapClient.EXTRA_RETURN_CODE, 60000))
        assertEquals(main.getString(R.string.setting_cancel_payment), ShadowToast.getTextOfLatestToast())
        buy(null)
        assertEquals(main.getString(R.string.setting_failed_payment), ShadowToast.getTextOfLatestToast())
        // Clearing toasts makes sure the empty-intent case shows its own failure toast and is not
        // passing on the earlier one.
        ShadowToast.reset()
        buy(Intent())
        assertEquals(main.getString(R.string.setting_failed_payment), ShadowToast.getTextOfLatestToast())
        assertNull(started())
        // Return code 0 with purchase data holding a token is the only answer here that starts
        // CelebrationActivity.
        buy(Intent().putExtra(IapClient.EXTRA_RETURN_CODE, 0).putExtra(IapClient.EXTRA_IN_APP_PURCHASE_DATA, "{\"purchaseToken\":\"t\"}"))
        assertEquals(CelebrationActivity::class.java.name, started())
        shot(Robolectric.buildActivity(CelebrationActivity::class.java).setup().visible().get(), "settings-celebration")
    }

    /** Play services and the Play Store as packages signed with the key the Play services library accepts. */
    private fun installPlayServices() {
        val zze = Class.forName("com.google.android.gms.common.zze")
        // Reads the first element of a static array field through reflection, then takes that
        // element's bytes as the signing key.
        val google = (Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx").apply { isAccessible = true }.get(null) as Array<*>)[0]
        val key = zze.getDeclaredMethod("getBytes").apply { isAccessible = true }.invoke(google) as ByteArray
        // Both packages get the same signature and are enabled.
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            shadowOf(main.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                versionCode = 20000000
                signatures = arrayOf(Signature(key))
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
    }
}
