/*
 * Builds the app's settings screen and writes each choice into the shared CurrentData and
 * UserSettings holders. The choices cover theme, font size, audio speed, storage, reciter, app
 * language and translation languages. A sample verse is loaded by update() through an async
 * SqlRepo task whose result comes back to onFetched, which repaints the preview. EventBus is
 * registered in onViewCreated and unregistered in onDestroy, and its events redraw the nav bar,
 * the verse or the font. A donation sets selectedDonationLevel and then runs one of two purchase
 * flows: Google Play Billing through initBilling and onPurchasesUpdated, or Huawei IAP through
 * loadProduct, gotoPay and onActivityResult.
 */
package my.sydario.screens.main.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.facebook.drawee.view.SimpleDraweeView
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.PurchaseIntentReq

import java.text.DecimalFormat
import java.util.ArrayList

import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.getVerseMp3Url
import my.sydario.Utils.languageDisplay
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.screens.CelebrationActivity
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.surah.SurahsActivity
import my.sydario.widgets.dialog.QariDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

import timber.log.Timber

/**
 * Acts as the OnFetchVerse callback for its own verse loads. It is also the
 * PurchasesUpdatedListener of every BillingClient built in initBilling, and the callback passed to
 * acknowledgePurchase and consumeAsync.
 */
class SettingsFragment : Fragment(), OnFetchVerse, PurchasesUpdatedListener,
    AcknowledgePurchaseResponseListener, ConsumeResponseListener {

    companion object {
        /**
         * Returns a new fragment with no arguments, so all of its state comes from the CurrentData
         * and UserSettings holders.
         */
        fun newInstance() = SettingsFragment()
    }

    /**
     * Font offset last applied to the preview. The UpdateFontSize handler compares it with
     * CurrentData.fontSize to skip redraws that change nothing. updateFont refreshes it.
     */
    private var currentFontSize = CurrentData.fontSize
    /**
     * Verse id of the last load started by update(). The UpdateCurrentData handler reloads only
     * when CurrentData.verseId has moved away from it.
     */
    private var currentVerseId = CurrentData.verseId
    /**
     * Assigned only in initBilling. onPurchasesUpdated and the history callback use it, and they
     * are only called by a client that initBilling built and stored here first.
     */
    lateinit var billingClient: BillingClient
    /**
     * Product id of the chosen donation tier: DONATION_PRODUCT_ID plus a suffix from _1 to _4,
     * starting at _1. Both purchase flows read it when they request and match products, so it must
     * be set before openPurchaseProduct runs.
     */
    var selectedDonationLevel = Constants.DONATION_PRODUCT_ID + "_1"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated can run again for the same fragment when its view is rebuilt. EventBus
        // throws if an object that is already registered registers again, so registration happens
        // only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Both toolbar icons post the same drawer event. updateNavBar shows exactly one of them,
        // depending on whether the user is anonymous.
        view.findViewById<ImageView>(R.id.toolbarMenu).setOnClickListener {
            EventBus.getDefault().post(AppEvents.OpenDrawerLayout())
        }
        view.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).setOnClickListener {
            EventBus.getDefault().post(AppEvents.OpenDrawerLayout())
        }
        view.findViewById<ImageView>(R.id.navigationButton).setOnClickListener {
            EventBus.getDefault().post(AppEvents.OpenNavigationFragment())
        }
        updateNavBar()

        // The Quran font is loaded from the app assets each time the view is built and applied to
        // the preview verse only.
        val font = Typeface.createFromAsset(activity.assets, "fonts/me_quran.ttf")
        view.findViewById<TextView>(R.id.verseText).typeface = font

        // Each theme button changes the colours in CurrentData and then calls update(). The reload
        // ends in onFetched, which repaints the background and text colours.
        view.findViewById<ImageView>(R.id.themeBlack).setOnClickListener {
            CurrentData.changeDarkTheme()
            update()
        }
        view.findViewById<ImageView>(R.id.themeLight).setOnClickListener {
            CurrentData.changeLightTheme()
            update()
        }
        view.findViewById<ImageView>(R.id.themeDefault).setOnClickListener {
            CurrentData.resetTheme()
            update()
        }
        view.findViewById<ImageView>(R.id.themeCustom).setOnClickListener {
            CurrentData.changeCustomTheme()
            update()
        }
        view.findViewById<ImageView>(R.id.editThemeButton).setOnClickListener {
            // The editor changes the custom colours. The UpdateCustomTheme subscriber below
            // reloads the preview whenever that event arrives.
            EditThemeActivity.open(activity)
        }

        // The offset has no upper bound here. This path calls update(), and onFetched sets the
        // sizes after the reload. For example, an offset of 0 becomes 1, which gives a 23sp verse
        // and a 15.5sp translation.
        view.findViewById<TextView>(R.id.tuneTextSizePlus).setOnClickListener {
            CurrentData.fontSize = CurrentData.fontSize + 1f
            Utils.showToast(CurrentData.fontSize.toString())
            update()
        }
        // An offset of 0 puts the verse back at 22sp and the translation at 15sp. updateFont
        // resizes right away without reloading the verse.
        view.findViewById<TextView>(R.id.tuneTextSizeReset).setOnClickListener {
            CurrentData.fontSize = 0f
            Utils.showToast(CurrentData.fontSize.toString())
            updateFont()
        }
        view.findViewById<TextView>(R.id.tuneTextSizeMinus).setOnClickListener {
            // The check runs before the step, so the lowest offset is -8. At that offset the verse
            // is 14sp and the translation is 11sp.
            if (CurrentData.fontSize <= -8f) {
                return@setOnClickListener
            }
            CurrentData.fontSize = CurrentData.fontSize - 1f
            Utils.showToast(CurrentData.fontSize.toString())
            updateFont()
        }

        // Below Android M the whole speed row is hidden and no speed listeners are attached, so
        // CurrentData.audioSpeed cannot be changed from this screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.findViewById<LinearLayout>(R.id.audioSpeedLayout).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.audioSpeedLayout).visibility =
                View.VISIBLE
            view.findViewById<TextView>(R.id.tuneAudioSpeedPlus).setOnClickListener {
                val maxSpeed = 2f
                // The check runs before adding 0.2, so the value climbs from 1.0 through 1.2, 1.4,
                // 1.6 and 1.8 to about 2.0, then stops.
                if (CurrentData.audioSpeed >= maxSpeed) {
                    return@setOnClickListener
                }
                CurrentData.audioSpeed = CurrentData.audioSpeed + 0.2f
                // Shows the speed with one decimal, for example "1.2x".
                val str = String.format("%.1fx", CurrentData.audioSpeed)
                Utils.showToast(str)
            }
            view.findViewById<TextView>(R.id.tuneAudioSpeedReset).setOnClickListener {
                CurrentData.audioSpeed = 1f
                val str = String.format("%.1fx", CurrentData.audioSpeed)
                Utils.showToast(str)
            }
            view.findViewById<TextView>(R.id.tuneAudioSpeedMinus).setOnClickListener {
                // Stepping down from 1.0 goes through 0.8, 0.6 and 0.4 to about 0.2. With a floor
                // of 0.21, float drift just above 0.2 still counts as the floor, so another step
                // toward 0 never happens.
                val minSpeed = 0.21f
                if (CurrentData.audioSpeed <= minSpeed) {
                    return@setOnClickListener
                }
                CurrentData.audioSpeed = CurrentData.audioSpeed - 0.2f
                val str = String.format("%.1fx", CurrentData.audioSpeed)
                Utils.showToast(str)
            }
        }

        // Tapping the preview asks how to choose a new verse. The positive button, labelled with
        // the page string, opens PagesActivity. The negative button, labelled with the verse
        // string, opens SurahsActivity.
        view.findViewById<LinearLayout>(R.id.verseBackground).setOnClickListener {
            val title = activity.getString(R.string.verse_dialog_title)
            val positiveString = activity.getString(R.string.verse_dialog_page)
            val negativeString = activity.getString(R.string.verse_dialog_verse)
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setNegativeButton(negativeString) { _, _ ->
                    SurahsActivity.open(activity)
                }
                .setPositiveButton(positiveString) { _, _ ->
                    PagesActivity.open(activity)
                }
                .create()
                .show()
        }

        // Shows the current save choice. If storage permission is missing, the label is
        // overwritten further down with the "not saving" text.
        if (CurrentData.saveFileOnDevice) {
            view.findViewById<TextView>(R.id.selectionText).text =
                getString(R.string.setting_save_file, CurrentData.totalFileSize)
        } else {
            view.findViewById<TextView>(R.id.selectionText).text =
                getString(R.string.setting_not_save_file)
        }
        // Without write permission, this asks for both storage permissions and shows the denied
        // snackbar at once, before the user answers. The request goes through the activity, so
        // this fragment does not receive the answer.
        view.findViewById<LinearLayout>(R.id.saveSelectionLayout).setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    Constants.PERMISSION_REQUEST_CODE_STORAGE
                )
                Utils.storagePermissionDeniedSnackbar(
                    activity,
                    view.findViewById<LinearLayout>(R.id.containerLayout)
                )
            } else {
                // With permission granted, the dialog sets the save flag. Save sets it to true and
                // shows the total size. No sets it to false.
                AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.setting_dialog_save_file_title))
                    .setNegativeButton(getString(R.string.general_button_no)) { _, _ ->
                        CurrentData.saveFileOnDevice = false
                        view.findViewById<TextView>(R.id.selectionText).text =
                            getString(R.string.setting_not_save_file)
                    }
                    .setPositiveButton(getString(R.string.general_button_save)) { _, _ ->
                        CurrentData.saveFileOnDevice = true
                        view.findViewById<TextView>(R.id.selectionText).text =
                            getString(R.string.setting_save_file, CurrentData.totalFileSize)
                    }
                    .setMessage(getString(R.string.setting_dialog_save_file_description))
                    .create()
                    .show()
            }
        }
        // Uses the same permission gate as the save choice. Once permission is granted, the user
        // picks which storage screen to open: verse audio or word audio.
        view.findViewById<TextView>(R.id.manageButton).setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    Constants.PERMISSION_REQUEST_CODE_STORAGE
                )
                Utils.storagePermissionDeniedSnackbar(
                    activity,
                    view.findViewById<LinearLayout>(R.id.containerLayout)
                )
            } else {
                SelectManageAudioDialog.show(
                    activity,
                    object : SelectManageAudioDialog.Listener {
                        override fun selectVerse() {
                            ManageAudioStorageActivity.open(activity)
                        }

                        override fun selectWord() {
                            ManageWordAudioStorageActivity.open(activity)
                        }
                    })
            }
        }
        // Formats the reciter size with at most two decimals in the callback below. For example, a
        // size of 1.5 gives 1.5 + 2.13 = 3.63, shown as "3.63GB".
        val decimalFormat = DecimalFormat()
        decimalFormat.maximumFractionDigits = 2
        view.findViewById<TextView>(R.id.qariText).text =
            CurrentData.playingQariName
        view.findViewById<LinearLayout>(R.id.qariSelectionLayout).setOnClickListener {
            QariDialog.open(activity, object : QariDialog.Listener {
                override fun onSelectQari(qari: QariDialog.Qari) {
                    view.findViewById<TextView>(R.id.qariText).text =
                        qari.nameDisplay
                    CurrentData.playingQariName = qari.nameDisplay
                    CurrentData.totalFileSize = decimalFormat.format(qari.size + 2.13) + "GB"
                    // Reciter paths: "alafasy" gets an empty playingQari and the base folder
                    // "verses_audio". Any other name n gets "/n" and "all_verses_audio/n".
                    if (qari.name == "alafasy") {
                        CurrentData.playingQari = ""
                        CurrentData.playingQariUrl = "verses_audio"
                    } else {
                        CurrentData.playingQari = "/" + qari.name
                        CurrentData.playingQariUrl = "all_verses_audio/" + qari.name
                    }
                    CurrentData.playingQariIndex = qari.index
                    // The size label changes only while saving is on, because the "not saving"
                    // text shows no size.
                    if (CurrentData.saveFileOnDevice) {
                        view.findViewById<TextView>(R.id.selectionText).text =
                            getString(
                                R.string.setting_save_file,
                                CurrentData.totalFileSize
                            )
                    }
                    // Stops playback so audio from the previous reciter does not keep playing
                    // after the switch.
                    Utils.stopPlaying()
                }
            })
        }
        view.findViewById<TextView>(R.id.languageText).text =
            languageDisplay(UserSettings.userAppLanguage)
        view.findViewById<LinearLayout>(R.id.languageSelectionLayout)
            .setOnClickListener {
                SelectAppLanguageDialog.show(
                    activity,
                    activity.getString(R.string.setting_select_app_language),
                    object : SelectAppLanguageDialog.Listener {
                        // Marks the language as chosen by the user and stores it. Handler() binds
                        // to the click thread's looper, so the event is posted on that thread
                        // 500ms later.
                        override fun languageSelected(lang: String) {
                            UserSettings.userDefaultLanguageSet = true
                            UserSettings.userAppLanguage = lang
                            Handler().postDelayed({
                                EventBus.getDefault().post(AppEvents.UpdatedAppLanguage())
                            }, 500)
                        }
                    })
            }
        // Sets the checkboxes from the stored list before their listeners are attached.
        resetTranslationCheckBoxes()
        // The translation list is a string of comma-terminated codes, such as "ms,en,". Checking
        // appends "ms,". Unchecking removes every "ms,". For example, unchecking MS on "ms,en,"
        // leaves "en,". The boxes are then synced again from the string.
        view.findViewById<CheckBox>(R.id.translationMS).setOnClickListener {
            if (view.findViewById<CheckBox>(R.id.translationMS).isChecked) {
                UserSettings.userTranslationLanguage = UserSettings.userTranslationLanguage + "ms,"
            } else {
                UserSettings.userTranslationLanguage =
                    UserSettings.userTranslationLanguage.replace(
                        "ms,",
                        ""
                    )
            }
            resetTranslationCheckBoxes()
        }
        view.findViewById<CheckBox>(R.id.translationID).setOnClickListener {
            if (view.findViewById<CheckBox>(R.id.translationID).isChecked) {
                UserSettings.userTranslationLanguage = UserSettings.userTranslationLanguage + "id,"
            } else {
                UserSettings.userTranslationLanguage =
                    UserSettings.userTranslationLanguage.replace(
                        "id,",
                        ""
                    )
            }
            resetTranslationCheckBoxes()
        }
        view.findViewById<CheckBox>(R.id.translationEN).setOnClickListener {
            if (view.findViewById<CheckBox>(R.id.translationEN).isChecked) {
                UserSettings.userTranslationLanguage = UserSettings.userTranslationLanguage + "en,"
            } else {
                UserSettings.userTranslationLanguage =
                    UserSettings.userTranslationLanguage.replace(
                        "en,",
                        ""
                    )
            }
            resetTranslationCheckBoxes()
        }
        view.findViewById<ImageView>(R.id.play).setOnClickListener {
            // A visible player is stopped instead of starting a new one
            AppApplication.snackbar?.let {
                if (it.isShown) {
                    try {
                        AppApplication.snackbar?.dismiss()
                        AppApplication.mediaPlayer.pause()
                        AppApplication.mediaPlayer.seekTo(0)
                    } catch (ignore: Exception) {
                    }
                    return@setOnClickListener
                }
            }

            // CurrentData.playingSurah gets the verse id before playback starts. PlayAudio then
            // runs on the thread pool with a single URL built from that id.
            CurrentData.playingSurah = CurrentData.verseId
            val paths = arrayOf(CurrentData.verseId.getVerseMp3Url())
            PlayAudio(
                showLoading = true,
                doNotContinue = false
            )
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *paths)
        }
        // Each tier sets its suffix and then starts the purchase. For example, silver gives
        // DONATION_PRODUCT_ID + "_2".
        view.findViewById<LinearLayout>(R.id.donation).setOnClickListener {
            SelectLevelDialog.show(activity, "Pilih peringkat", object : SelectLevelDialog.Listener {
                override fun selectBronze() {
                    selectedDonationLevel = Constants.DONATION_PRODUCT_ID + "_1"
                    openPurchaseProduct()
                }

                override fun selectSilver() {
                    selectedDonationLevel = Constants.DONATION_PRODUCT_ID + "_2"
                    openPurchaseProduct()
                }

                override fun selectGold() {
                    selectedDonationLevel = Constants.DONATION_PRODUCT_ID + "_3"
                    openPurchaseProduct()
                }

                override fun selectPlatinum() {
                    selectedDonationLevel = Constants.DONATION_PRODUCT_ID + "_4"
                    openPurchaseProduct()
                }
            })
        }

        // Unless both storage permissions are granted the label reads "not saving". The stored
        // save-file flag itself is left unchanged.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            view.findViewById<TextView>(R.id.selectionText).text =
                activity.getString(R.string.setting_not_save_file)
        }
        // First load of the preview verse. Its result arrives in onFetched.
        update()
    }

    /**
     * Uses view!!, so it must run only while the view exists, as it does from onViewCreated and
     * the checkbox listeners. contains() matches the bare code without its comma.
     */
    private fun resetTranslationCheckBoxes() {
        view!!.findViewById<CheckBox>(R.id.translationMS).isChecked =
            UserSettings.userTranslationLanguage.contains("ms")
        view!!.findViewById<CheckBox>(R.id.translationID).isChecked =
            UserSettings.userTranslationLanguage.contains("id")
        view!!.findViewById<CheckBox>(R.id.translationEN).isChecked =
            UserSettings.userTranslationLanguage.contains("en")
    }

    /**
     * If both services are present, the user chooses one. If only one is present, it is used
     * directly. If neither is present, nothing happens.
     */
    fun openPurchaseProduct() {
        if (Utils.isGmsAvailable(activity) && Utils.isHmsAvailable(activity)) {
            SelectServiceDialog.show(
                activity,
                activity.getString(R.string.setting_donate_through),
                object : SelectServiceDialog.Listener {
                    override fun selectGMS() {
                        initBilling()
                    }

                    override fun selectHMS() {
                        loadProduct()
                    }
                })
        } else if (Utils.isGmsAvailable(activity)) {
            initBilling()
        } else if (Utils.isHmsAvailable(activity)) {
            loadProduct()
        }
    }

    /**
     * Pairs with the registration in onViewCreated. The view is destroyed before onDestroy runs,
     * so events can still arrive with no view, which is why the handlers check for null.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Records the id before the async load starts, so an UpdateCurrentData event that arrives
     * during the load does not start a second load for the same verse.
     */
    fun update() {
        currentVerseId = CurrentData.verseId
        SqlRepo.GetVerseForDisplay(
            this,
            activity
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentVerseId)
    }

    /**
     * The verse size is 22 plus the offset, and the translation size is 15 plus half the offset.
     * For example, an offset of -4 gives 18sp and 13sp. The applied offset is recorded for the
     * UpdateFontSize check.
     */
    fun updateFont() {
        // Font events can come while the view is gone; onFetched sets the sizes when it is back.
        if (view == null) return
        currentFontSize = CurrentData.fontSize
        view!!.findViewById<TextView>(R.id.verseText).textSize =
            22 + CurrentData.fontSize
        view!!.findViewById<TextView>(R.id.verseMaksud).textSize =
            15 + (CurrentData.fontSize * 0.5f)
    }

    /**
     * An anonymous user sees the plain menu icon. A signed-in user sees the profile picture, with
     * a letter image built from the user name as a placeholder until it loads.
     */
    private fun updateNavBar() {
        // Login events can come while the view is gone; onViewCreated draws the bar again.
        if (view == null) return
        if (HafizSettings.isAnonymousUser) {
            view!!.findViewById<ImageView>(R.id.toolbarMenu).visibility = View.VISIBLE
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).visibility =
                View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.toolbarMenu).visibility = View.GONE
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).visibility =
                View.VISIBLE
            var uri = Uri.parse(HafizSettings.profilePicture)
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn)
                .setImageURI(uri, null)
            view!!.findViewById<SimpleDraweeView>(R.id.toolbarMenuLoggedIn).hierarchy
                .setPlaceholderImage(
                    ImageUtils.createLetterImage(
                        activity,
                        HafizSettings.hafizUserName
                    )
                )
        }
    }

    /**
     * The verse is stored in CurrentData first, even when the view is gone. The check on
     * verseBackground makes the later view!! calls run only while the layout is present.
     */
    override fun onFetched(result: Verse) {
        CurrentData.updateVerse(result)
        if (view?.findViewById<LinearLayout>(R.id.verseBackground) == null) {
            return
        }
        view!!.findViewById<LinearLayout>(R.id.verseBackground)
            .setBackgroundColor(CurrentData.backgroundPageColor)
        view!!.findViewById<ImageView>(R.id.themeCustom)
            .setColorFilter(CurrentData.backgroundPageColorCustom)
        view!!.findViewById<TextView>(R.id.themeCustomText)
            .setTextColor(CurrentData.fontVerseColorCustom)
        view!!.findViewById<TextView>(R.id.verseText).setText(
            result.spannable,
            TextView.BufferType.SPANNABLE
        )
        // Fills the verse_title string with the verse number and its translation.
        view!!.findViewById<TextView>(R.id.verseMaksud).text =
            activity.getString(R.string.verse_title, result.number, result.translation)
        view!!.findViewById<TextView>(R.id.verseMaksud)
            .setTextColor(CurrentData.fontMaksudColor)
        // Applies the same size formula as updateFont, so a reload keeps the current font offset.
        view!!.findViewById<TextView>(R.id.verseText).textSize =
            22 + CurrentData.fontSize
        view!!.findViewById<TextView>(R.id.verseMaksud).textSize =
            15 + (CurrentData.fontSize * 0.5f)

    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.LoggedIn) {
        updateNavBar()
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.LoggedOut) {
        updateNavBar()
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateCustomTheme) {
        // Any custom-theme change reloads the verse, so onFetched repaints it with the new
        // colours.
        update()
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateCurrentData) {
        // Reloads only when the global verse differs from the last one loaded, which avoids
        // repeated database reads.
        if (currentVerseId != CurrentData.verseId) {
            update()
        }
    }

    @Subscribe
    fun onEventMainThread(event: AppEvents.UpdateFontSize) {
        // Resizes only when the offset differs from the last one applied.
        if (currentFontSize != CurrentData.fontSize) {
            updateFont()
        }
    }

    /**
     * Asks Huawei IAP for the selected product. A non-empty result goes to showProduct. An
     * IapApiException with a code other than 60050 shows its own message. Any other failure shows
     * the connection message.
     */
    private fun loadProduct() {
        Iap.getIapClient(activity)
            .obtainProductInfo(createProductInfoReq())
            .addOnSuccessListener { result ->
                if (null != result) {
                    if (!result.productInfoList.isEmpty()) {
                        showProduct(result.productInfoList)
                    }
                }
            }
            .addOnFailureListener { e ->
                if (e is IapApiException) {
                    // 60050: the user is not signed in to AppGallery
                    if (e.statusCode == 60050) {
                        val message =
                            activity.getString(R.string.setting_app_gallery_message_login)
                        Utils.showToast(message)
                    } else {
                        Utils.showToast(e.message.toString())
                    }
                } else {
                    val message =
                        activity.getString(R.string.setting_app_gallery_message_connection)
                    Utils.showToast(message)
                }
            }
    }

    /**
     * Requests one product, the selected tier, as a consumable.
     */
    private fun createProductInfoReq(): ProductInfoReq {
        val productInfoReq = ProductInfoReq()
        productInfoReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        val productIds: MutableList<String> = ArrayList()
        productIds.add(selectedDonationLevel)
        productInfoReq.productIds = productIds
        return productInfoReq
    }

    /**
     * Starts payment for each returned product whose id equals the selected tier.
     */
    private fun showProduct(productInfoList: List<ProductInfo>) {
        for (pInfo in productInfoList) {
            if (selectedDonationLevel == pInfo.productId) {
                gotoPay(activity, pInfo.productId, IapClient.PriceType.IN_APP_CONSUMABLE)
            }
        }
    }

    /**
     * Launches the payment screen when the returned status has a resolution. It uses
     * DONATION_REQUEST_CODE_BUY, the code that onActivityResult checks. A null result, or a status
     * with no resolution, does nothing. A failure only shows the exception message.
     */
    private fun gotoPay(activity: Activity, productId: String, type: Int) {
        Iap.getIapClient(activity)
            .createPurchaseIntent(createPurchaseIntentReq(type, productId))
            .addOnSuccessListener { result ->
                if (null == result) {
                    return@addOnSuccessListener
                }
                val status = result.status
                if (null != status && status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, Constants.DONATION_REQUEST_CODE_BUY)
                    } catch (e: IntentSender.SendIntentException) {
                    }
                }
            }
            .addOnFailureListener { e ->
                Utils.showToast(e.message.toString())
                if (e is IapApiException) {
                } else {
                }
            }
    }

    /**
     * Builds the purchase request for one product id and price type.
     */
    private fun createPurchaseIntentReq(type: Int, productId: String): PurchaseIntentReq {
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = type
        return req
    }

    /**
     * Reads the purchase token from the purchase JSON. If parsing throws JSONException, the
     * request is returned without a token.
     */
    private fun createConsumeOwnedPurchaseReq(inAppPurchaseData: String): ConsumeOwnedPurchaseReq {
        val req = ConsumeOwnedPurchaseReq()
        try {
            val purchaseData = InAppPurchaseData(inAppPurchaseData)
            req.purchaseToken = purchaseData.purchaseToken
        } catch (e: JSONException) {
            Timber.d("createConsumeOwnedPurchaseReq JSONExeption")
        }
        return req
    }

    /**
     * Consumes the Huawei purchase. The outcome, success or failure, is only logged.
     */
    private fun consumeOwnedPurchase(context: Context, inAppPurchaseData: String) {
        Timber.d("call consumeOwnedPurchase")
        val task = Iap.getIapClient(context)
            .consumeOwnedPurchase(createConsumeOwnedPurchaseReq(inAppPurchaseData))
        task.addOnSuccessListener { Timber.d("consumeOwnedPurchase success") }
            .addOnFailureListener { e -> Timber.d(e.message) }
    }

    /**
     * Handles the Huawei payment result. Missing data counts as a failure. Return code 0 consumes
     * the purchase and then opens the celebration screen. 60000 shows the cancel message. Any
     * other code shows the failure message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.DONATION_REQUEST_CODE_BUY) {
            if (data == null) {
                val message = activity.getString(R.string.setting_failed_payment)
                Utils.showToast(message)
                return
            }
            val purchaseResultInfo =
                Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
            // 0: paid, 60000: cancelled by the user
            when (purchaseResultInfo.returnCode) {
                60000 -> {
                    val message = activity.getString(R.string.setting_cancel_payment)
                    Utils.showToast(message)
                }
                0 -> {
                    consumeOwnedPurchase(activity, purchaseResultInfo.inAppPurchaseData)
                    donationPaid()
                }
                else -> {
                    val message = activity.getString(R.string.setting_failed_payment)
                    Utils.showToast(message)
                }
            }
        }
    }

    /**
     * Builds a new client on every call and replaces the field, with this fragment as its purchase
     * listener. After a successful setup it starts two independent queries: product details to
     * launch the billing flow, and purchase history. Their callbacks can arrive in either order.
     */
    private fun initBilling() {
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResultSetupFinish: BillingResult) {
                if (billingResultSetupFinish.responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuList: MutableList<String?> = ArrayList()
                    skuList.add(selectedDonationLevel)
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: MutableList<SkuDetails>?
                        ) {
                            // Launches the billing flow for each returned SKU that matches the
                            // selected tier. The outcome arrives in onPurchasesUpdated.
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (skuDetails in skuDetailsList) {
                                    val sku = skuDetails.sku
                                    if (selectedDonationLevel == sku) {
                                        val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                        billingClient.launchBillingFlow(activity, flowParams)
                                    }
                                }
                            }
                        }
                    })
                    billingClient.queryPurchaseHistoryAsync(
                        BillingClient.SkuType.INAPP,
                        object : PurchaseHistoryResponseListener {
                            override fun onPurchaseHistoryResponse(
                                billingResult: BillingResult,
                                purchaseHistoryRecords: MutableList<PurchaseHistoryRecord>?
                            ) {
                                // For each past in-app record that contains the selected SKU, this
                                // acknowledges and then consumes the record's token. The result
                                // callbacks go to this fragment.
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                                    for (purchase in purchaseHistoryRecords) {
                                        if (purchase.skus.contains(selectedDonationLevel)) {
                                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this@SettingsFragment)
                                            val consumeParams = ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.purchaseToken)
                                                .build()

                                            billingClient.consumeAsync(consumeParams, this@SettingsFragment)

                                        }
                                    }
                                }
                            }

                        })
                }
            }

            override fun onBillingServiceDisconnected() {
            }

        })
    }

    /**
     * Only purchases whose state equals 1 are handled. For each one, the celebration screen opens,
     * the purchase is acknowledged if not yet acknowledged, and then it is consumed. Any other
     * response code, or a null list, does nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if(purchase.purchaseState == 1) {
                    donationPaid()
                    if(!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
                    }
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.consumeAsync(consumeParams, this)
                }
            }
        }
    }

    /**
     * The single success step shared by both payment flows. It opens CelebrationActivity from the
     * current activity.
     */
    private fun donationPaid() {
        CelebrationActivity.start(activity)
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
    }

}
