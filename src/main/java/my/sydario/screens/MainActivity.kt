/*
 * Runs the app's main screen: a bottom navigation bar that switches a four-page pager, a side
 * drawer whose header changes with login state, prayer-time loading driven by the user's location,
 * the app language, update checks, notification and deep-link handling, and continuous verse
 * audio. Location comes from stored settings, a per-country default, the GMS or HMS fused
 * providers, or a place picked in Places Autocomplete. Each source writes to UserSettings and then
 * calls updatePrayerTime, which posts PrayerTimeUpdated and refreshes the home-screen widgets. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy. Drawer, tab, language
 * and location requests from other screens reach it through the @Subscribe handlers.
 */
package my.sydario.screens

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException
import com.huawei.hms.location.LocationCallback as HuaweiLocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationSettingsRequest
import com.huawei.hms.location.LocationSettingsResponse
import com.huawei.hms.location.SettingsClient

import de.cketti.mailto.EmailIntentBuilder

import io.branch.referral.Branch

import java.util.Calendar
import java.util.Date
import java.util.Locale

import my.sydario.AppApplication
import my.sydario.BuildConfig
import my.sydario.Constants
import my.sydario.MyDatabase
import my.sydario.R
import my.sydario.Utils.AnalyticUtils
import my.sydario.Utils.CurrentData
import my.sydario.Utils.DeviceUtils
import my.sydario.Utils.FcmUtils
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.PrayerTimeUtils
import my.sydario.Utils.TimeZoneUtils
import my.sydario.Utils.UserSettings
import my.sydario.Utils.Utils
import my.sydario.Utils.getVerseMp3Url
import my.sydario.Utils.isValid
import my.sydario.adapters.MainPagerAdapter
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Config
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.networking.api.ConfigAPI
import my.sydario.networking.api.PrayerTimeAPI
import my.sydario.networking.response.ConfigResponse
import my.sydario.networking.response.PrayerTimeDataResponse
import my.sydario.screens.main.settings.SelectAppLanguageDialog
import my.sydario.screens.mathurat.MathuratActivity
import my.sydario.screens.mathurat.MathuratSugraActivity
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.screens.navigation.LoginActivity
import my.sydario.screens.note.NoteDetailsActivity
import my.sydario.screens.surah.SurahsActivity
import my.sydario.widget.QuickView
import my.sydario.widget.QuickViewDark
import my.sydario.widgets.CustomViewPager
import my.sydario.widgets.Mp3Snackbar
import my.sydario.widgets.customtabs.CustomTabActivityHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * Becomes the application-wide MediaPlayer completion listener in onCreate, so onCompletion below
 * moves playback on to the next verse.
 */
class MainActivity : LocalizationActivity(), MediaPlayer.OnCompletionListener {

	/**
	 * Stays null until onCreate finds the view; the OpenNavigationFragment handler uses it to
	 * switch tabs.
	 */
	private var navView: BottomNavigationView? = null
	private var mMainPagerAdapter: MainPagerAdapter? = null
	/**
	 * Assigned only in the GMS branch of getUserCurrentLocation; reading it before that branch
	 * runs throws UninitializedPropertyAccessException.
	 */
	private lateinit var fusedLocationClient: FusedLocationProviderClient
	/**
	 * Assigned only in the HMS branch; the settings-check success callback reads it after that
	 * assignment.
	 */
	private lateinit var fusedLocationProviderClient: com.huawei.hms.location.FusedLocationProviderClient
	/**
	 * Rebuilt with default settings on each HMS location request and used twice: once for the
	 * settings check and once for the update request.
	 */
	private lateinit var mLocationRequest: LocationRequest
	/**
	 * Stops a second Autocomplete screen from being launched while one is open; set true after
	 * launch and cleared when any autocomplete result returns.
	 */
	private var searchComponentIsActive: Boolean = false
	/** Removes the location updates this screen asked for last; run before a new request and at destroy. */
	private var removeLocationUpdates: (() -> Unit)? = null

	/**
	 * Starts the Branch session with the launching intent's URI. Only a callback with no error and
	 * non-null parameters leads to openDeepLink.
	 */
	override fun onStart() {
		super.onStart()
		val builder = Branch.sessionBuilder(this).withCallback { referringParams, error ->
			if (error == null && referringParams != null) {
				openDeepLink(referringParams)
			}
		}

		builder.withData(intent?.data).init()
	}

	/**
	 * setIntent makes later reads of intent see the new one. reInit is used instead of init
	 * because the activity is already running.
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		setIntent(intent)

		Branch.sessionBuilder(this).withCallback { referringParams, error ->
			if (error == null && referringParams != null) {
				openDeepLink(referringParams)
			}
		}.reInit()
	}

	/**
	 * Only the "verse" type is handled, and a missing pid defaults to 1. The verse is loaded on
	 * the thread pool, stored in CurrentData, and then SurahsActivity opens on it. Any other type
	 * does nothing.
	 */
	private fun openDeepLink(referringParams: JSONObject) {
		val type = referringParams.optString("type", "")
		val pid = referringParams.optInt("pid", 1)
		if (type == "verse") {
			SqlRepo.GetVerse(object : OnFetchVerse {
				override fun onFetched(result: Verse) {
					CurrentData.updateVerse(result)
					SurahsActivity.open(this@MainActivity)
				}

			}, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pid)
		}
	}

	/**
	 * EventBus registration comes first, so subscriptions are live while the setup calls that
	 * follow post events.
	 */
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		EventBus.getDefault().register(this)
		AppApplication.completionListener = this
		// Opens the database before any of the steps below that may read verses or settings.
		MyDatabase(AppApplication.context).init()

		// Time zone and country are overwritten from the device on every create. The country
		// decides the default coordinates in setUserLocation and the country filter for
		// Autocomplete.
		UserSettings.userAppTimeZone = DeviceUtils.timeZone
		UserSettings.userAppCountry = TimeZoneUtils.getCountryCode(DeviceUtils.timeZone)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val decor = window.decorView
			// Assignment replaces any other system UI flags on the decor view; only the light
			// status bar flag remains set.
			decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
		}

		mMainPagerAdapter = MainPagerAdapter(fragmentManager)

		val viewPager = findViewById<CustomViewPager>(R.id.viewPager)
		viewPager.adapter = mMainPagerAdapter
		viewPager.setCurrentItem(0, false)
		// With four pages and a limit of 3, every page stays within range of any selected page, so
		// switching tabs keeps all four fragments alive.
		viewPager.offscreenPageLimit = 3
		// Swiping is disabled, so only the bottom navigation changes pages.
		viewPager.setPagingEnabled(false)

		navView = findViewById(R.id.nav_view)

		// Maps the four menu ids to pages 0 to 3 without animation. An id outside the four still
		// returns true, so it shows as selected without changing the page.
		navView?.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
			override fun onNavigationItemSelected(item: MenuItem): Boolean {
				when (item.itemId) {
					R.id.navigation_home -> {
						viewPager.setCurrentItem(0, false)
						return@onNavigationItemSelected true
					}
					R.id.navigation_surah -> {
						viewPager.setCurrentItem(1, false)
						return@onNavigationItemSelected true
					}
					R.id.navigation_page -> {
						viewPager.setCurrentItem(2, false)
						return@onNavigationItemSelected true
					}
					R.id.navigation_settings -> {
						viewPager.setCurrentItem(3, false)
						return@onNavigationItemSelected true
					}
				}
				return true
			}

		})

		// Location comes first because it triggers the first prayer-time load. The language is
		// applied before the drawer texts are built.
		setUserLocation()
		setUserLanguage()
		configureNavigationView()
		handleNotification()
		getAppConfig()
		FcmUtils.registerOrUpdateDevice(this)
		refreshQuickWidget()

		// Channels exist only from API 26, so older devices skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Create channel to show notifications.
			val channelId = getString(R.string.default_notification_channel_id)
			createNotificationChannel(channelId, "Default", null)
		}
	}

	/**
	 * Creates a high-importance channel with a badge, vibration and public lock-screen visibility.
	 * A sound is set only when a URI is passed; onCreate passes null, so the channel keeps the
	 * platform default sound.
	 */
	private fun createNotificationChannel(channelId: String, channelName: String, soundUri: Uri?) {
		val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val importance = NotificationManager.IMPORTANCE_HIGH
		val channel = NotificationChannel(channelId, channelName, importance)
		val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
		channel.description = channelName
		channel.setShowBadge(true)
		channel.enableVibration(true)
		if (soundUri != null) {
			channel.setSound(soundUri, audioAttributes)
		}
		channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
		notificationManager.createNotificationChannel(channel)
	}

	/**
	 * Fills in default coordinates when none are stored, then always loads prayer times from what
	 * is stored and asks for a fresh device location.
	 */
	private fun setUserLocation() {
		if (!(UserSettings.userAppLocationLat.isValid() || UserSettings.userAppLocationLat.isValid())) {
			// The stored country code picks a fixed coordinate pair. Any code other than SG or BN,
			// an unknown one included, gets the same pair as MY.
			when (UserSettings.userAppCountry) {
				"MY" -> {
					UserSettings.userAppLocationLat = "3.1467845"
					UserSettings.userAppLocationLng = "101.6897892"
				}
				"SG" -> {
					UserSettings.userAppLocationLat = "1.3894849"
					UserSettings.userAppLocationLng = "103.781043"
				}
				"BN" -> {
					UserSettings.userAppLocationLat = "4.9062259"
					UserSettings.userAppLocationLng = "114.9030708"
				}
				else -> {
					UserSettings.userAppLocationLat = "3.1467845"
					UserSettings.userAppLocationLng = "101.6897892"
				}
			}
		}
		// Prayer times load from the stored or default coordinates right away, so the first
		// display does not wait for a location fix.
		updatePrayerTime()
		getUserCurrentLocation()
	}

	/**
	 * When PrayerTimeUtils reports that data already exists, nothing is fetched and subscribers
	 * are only told to redraw from the stored data.
	 */
	private fun updatePrayerTime() {
		if (PrayerTimeUtils.dataExisted) {
			Timber.d("Data Existed")
			EventBus.getDefault().post(AppEvents.PrayerTimeUpdated())
			return
		}

		PrayerTimeAPI.getItems().enqueue(object : Callback<PrayerTimeDataResponse> {
			override fun onResponse(call: Call<PrayerTimeDataResponse>, response: Response<PrayerTimeDataResponse>) {
				// A successful body is processed only when its name is valid; otherwise the stored
				// data is left as it was.
				if (response.isSuccessful && response.body() != null) {
					val data = response.body()!!
					if (data.name.isValid()) {
						PrayerTimeUtils.processData(data)
					}
				} else {
					// An error whose JSON error_code is "unsupported_country" clears the stored
					// prayer data. Other error bodies leave it untouched.
					if (response.errorBody() != null) {
						// A body that is not JSON, or has no error code, is taken as any other error.
						val data = try { JSONObject(response.errorBody()!!.string()) } catch (e: JSONException) { JSONObject() }
						if (data.optString("error_code") == "unsupported_country") {
							PrayerTimeUtils.clearData()
						}
					}
				}
				// Both successful and error responses reach here, so subscribers and widgets
				// refresh either way. A transport failure in onFailure posts the event but does
				// not refresh the widgets.
				EventBus.getDefault().post(AppEvents.PrayerTimeUpdated())
				refreshQuickWidget()
			}

			override fun onFailure(call: Call<PrayerTimeDataResponse>, t: Throwable) {
				EventBus.getDefault().post(AppEvents.PrayerTimeUpdated())
			}
		})
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to each of the two widget providers, carrying the ids of their
	 * placed instances. When none are placed, the id array is empty.
	 */
	private fun refreshQuickWidget() {
		//trigger quickview update
		var intent = Intent(this, QuickView::class.java)
		intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
		val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(applicationContext, QuickView::class.java))
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
		sendBroadcast(intent)

		intent = Intent(this, QuickViewDark::class.java)
		intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
		val idsDark = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(applicationContext, QuickViewDark::class.java))
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsDark)
		sendBroadcast(intent)
	}

	/**
	 * A user-started call (userRequest true) ignores the enabled flag. Automatic calls run only
	 * while location is enabled. GMS is preferred, HMS is the fallback, and a device with neither
	 * does nothing.
	 */
	private fun getUserCurrentLocation(userRequest: Boolean = false) {
		if (userRequest || UserSettings.userAppLocationEnabled) {
			// Stops only when both fine and coarse permission are missing; holding either one lets
			// the request go ahead.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				val permissionList = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
				// Clearing the flag stops later automatic calls from retrying until the user asks
				// again.
				UserSettings.userAppLocationEnabled = false
				// The permission dialog and snackbar appear only for a user-started call, never on
				// a plain app start.
				if (userRequest) {
					ActivityCompat.requestPermissions(this, permissionList, Constants.PERMISSION_REQUEST_CODE_LOCATION)
					Utils.locationPermissionDeniedSnackbar(this, findViewById<LinearLayout>(R.id.containerLayout))
				}
				return
			}
			if (Utils.isGmsAvailable(this)) {

				val locationRequest = com.google.android.gms.location.LocationRequest.create()
				// Low-power priority trades accuracy for battery.
				locationRequest.priority = com.google.android.gms.location.LocationRequest.PRIORITY_LOW_POWER

				// Every non-null location in a batch overwrites the stored coordinates and reloads
				// prayer times. In a batch of three fixes, the last one is what stays stored.
				val locationCallback = object : LocationCallback() {
					override fun onLocationResult(locationResult: LocationResult?) {
						if (locationResult != null) {
							for (location in locationResult.locations) {
								if (location != null) {
									Timber.d("requested location: ")
									UserSettings.userAppLocationLat = location.latitude.toString()
									UserSettings.userAppLocationLng = location.longitude.toString()
									UserSettings.userAppLocationEnabled = true
									updatePrayerTime()
								}
							}
						}
					}
				}

				// Removing the previous callback first means repeated calls, from the enable
				// button or a permission grant, leave only one active update listener.
				removeLocationUpdates?.invoke()
				val updatesClient = LocationServices.getFusedLocationProviderClient(this)
				updatesClient.requestLocationUpdates(
					locationRequest,
					locationCallback,
					null
				)
				// Captures this client and callback, so a later call or onDestroy removes exactly
				// this registration.
				removeLocationUpdates = { updatesClient.removeLocationUpdates(locationCallback) }

				// One-shot cached fix; when it exists it can update the coordinates before the
				// first periodic result arrives.
				fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
				fusedLocationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
					override fun onSuccess(location: Location?) {
						if (location != null) {
							UserSettings.userAppLocationLat = location.latitude.toString()
							UserSettings.userAppLocationLng = location.longitude.toString()
							UserSettings.userAppLocationEnabled = true
							updatePrayerTime()
						}
					}
				})
			} else if (Utils.isHmsAvailable(this)) {
				// HMS path: updates are requested only after the device location settings pass a
				// check.
				fusedLocationProviderClient = com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(this)
				val settingsClient: SettingsClient = com.huawei.hms.location.LocationServices.getSettingsClient(this)

				// Only the result's last location is used, however many fixes the batch holds.
				val locationCallback: HuaweiLocationCallback = object : HuaweiLocationCallback() {
					override fun onLocationResult(locationResult: com.huawei.hms.location.LocationResult?) {
						if (locationResult != null) {
							UserSettings.userAppLocationLat = locationResult.lastLocation.latitude.toString()
							UserSettings.userAppLocationLng = locationResult.lastLocation.longitude.toString()
							UserSettings.userAppLocationEnabled = true
							updatePrayerTime()
						}
					}
				}

				// The settings request carries the same default request that is registered for
				// updates on success.
				val builder = LocationSettingsRequest.Builder()
				mLocationRequest = com.huawei.hms.location.LocationRequest()
				builder.addLocationRequest(mLocationRequest)
				val locationSettingsRequest: LocationSettingsRequest = builder.build()

				// Check the device location settings.
				settingsClient.checkLocationSettings(locationSettingsRequest) // Define the listener for success in calling the API for checking device location settings.
					.addOnSuccessListener({ locationSettingsResponse: LocationSettingsResponse? ->
						removeLocationUpdates?.invoke()
						// A local copy is captured so the remover below refers to the client that
						// made this registration.
						val updatesClient = fusedLocationProviderClient
						// Callbacks are delivered on the main looper.
						updatesClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper()) // Define the listener for success in requesting location updates.
							.addOnSuccessListener(com.huawei.hmf.tasks.OnSuccessListener { aVoid: Void? -> })
						removeLocationUpdates = { updatesClient.removeLocationUpdates(locationCallback) }
						// The lambda returns Unit explicitly to match the listener's expected
						// signature.
						Unit
					}) // Define callback for failure in checking the device location settings.
					.addOnFailureListener(OnFailureListener { e: Exception ->
						when ((e as ApiException).statusCode) {
							// resolution required
							6 -> try {
								// Status code 6 is cast to ResolvableApiException, and the system
								// resolution dialog opens with request code 0. onActivityResult
								// does not match code 0, so the dialog's outcome is not acted on
								// here.
								val rae: ResolvableApiException = e as ResolvableApiException
								rae.startResolutionForResult(this@MainActivity, 0)
							} catch (sie: IntentSender.SendIntentException) {
							}
						}
						Unit
					})

				// Same one-shot cached-fix read as the GMS branch. A null location or a failure
				// leaves the stored coordinates unchanged.
				fusedLocationProviderClient.lastLocation
					.addOnSuccessListener({ location: Location? ->
						if (location == null) {
							return@addOnSuccessListener
						}
						UserSettings.userAppLocationLat = location.latitude.toString()
						UserSettings.userAppLocationLng = location.longitude.toString()
						UserSettings.userAppLocationEnabled = true
						updatePrayerTime()
						Unit
					})
					.addOnFailureListener(OnFailureListener
					{ _: Exception? -> })
			}
		}
	}

	/**
	 * Donation results go on to the settings page fragment at pager index 3. Autocomplete results
	 * clear the active flag whatever the result code, so the picker can be opened again after a
	 * cancel.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == Constants.DONATION_REQUEST_CODE_BUY) {
			val fragment = mMainPagerAdapter?.getFragment(3)
			fragment?.onActivityResult(requestCode, resultCode, data)
		} else if (requestCode == Constants.AUTOCOMPLETE_REQUEST_CODE) {
			searchComponentIsActive = false
			if (resultCode == Activity.RESULT_OK && data != null) {
				val place = Autocomplete.getPlaceFromIntent(data)
				// A place without coordinates leaves the stored location as it was.
				if (place.latLng == null) {
					return
				}
				// Parses the LatLng text form, for example "lat/lng: (3.1,101.6)". Splitting on
				// "(" gives "3.1,101.6)", removing ")" gives "3.1,101.6", and splitting on ","
				// gives ["3.1", "101.6"].
				val coordinate = place.latLng.toString().split("(")[1].replace(")", "").split(",")
				UserSettings.userAppLocationLat = coordinate[0]
				UserSettings.userAppLocationLng = coordinate[1]
				// Disabling device location means the automatic call in setUserLocation on the
				// next start does not overwrite the place the user picked.
				UserSettings.userAppLocationEnabled = false
				updatePrayerTime()
			}
		}
	}

	override fun onDestroy() {
		// The activity leaves EventBus and its location updates before destruction so no more
		// events or fixes reach it.
		EventBus.getDefault().unregister(this)
		removeLocationUpdates?.invoke()
		super.onDestroy()
	}

	/**
	 * Until the user picks a language, the app follows the system's first locale, read through the
	 * locale list API from N onward. The chosen language is applied on every create.
	 */
	private fun setUserLanguage() {
		if (!UserSettings.userDefaultLanguageSet) {
			when {
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
					UserSettings.userAppLanguage = Resources.getSystem().configuration.locales.get(0).language
				}
				else -> {
					UserSettings.userAppLanguage = Resources.getSystem().configuration.locale.language
				}
			}
		}
		setAppLanguage(UserSettings.userAppLanguage)
		// The dialog opens only before a choice is made. The show flag is set while it opens and
		// cleared after 2000 ms, so another onCreate within that window does not open a second
		// dialog.
		if (!UserSettings.userDefaultLanguageSet && !UserSettings.showUserDefaultLanguageSetDialog) {
			SelectAppLanguageDialog.show(this, getString(R.string.setting_select_app_language), object : SelectAppLanguageDialog.Listener {
				override fun languageSelected(lang: String) {
					UserSettings.userDefaultLanguageSet = true
					UserSettings.userAppLanguage = lang
					// The language event is posted 500 ms later; its handler applies the new
					// language through setAppLanguage.
					Handler().postDelayed({
						EventBus.getDefault().post(AppEvents.UpdatedAppLanguage())
					}, 500)
				}
			})
			UserSettings.showUserDefaultLanguageSetDialog = true
			Handler().postDelayed({
				UserSettings.showUserDefaultLanguageSetDialog = false
			}, 2000)
		}
	}

	/**
	 * Resets shared state each time the screen returns: the global context, the selected bookmark,
	 * any playing audio, a fresh indefinite MP3 snackbar, and the Al-Mathurat flag.
	 */
	public override fun onResume() {
		super.onResume()
		AppApplication.context = this
		CurrentData.selectedBookmarkId = ""
		EventBus.getDefault().post(AppEvents.UpdateCurrentData())
		Utils.stopPlaying()
		AppApplication.snackbar = Mp3Snackbar.make(findViewById(android.R.id.content), BaseTransientBottomBar.LENGTH_INDEFINITE)
		CurrentData.isAlMathurat = false

		// While a forced update is flagged, the dialog opens again on every resume, even after a
		// button dismissed it.
		if (UserSettings.forcedUpdate) {
			showUpdateAlertDialog()
		}

		PrayerTimeUtils.updatePrayerTimeDisplayText(this)
	}

	/**
	 * Rebuilds the drawer header for the current login state. It runs again on login, logout,
	 * forced logout and profile changes; each setOnClickListener call replaces the previous
	 * listener, so handlers do not stack.
	 */
	internal fun configureNavigationView() {
		AnalyticUtils.init()

		val navigationView: NavigationView = findViewById(R.id.navigationView)

		val headerView: View = navigationView.getHeaderView(0)

		val logout: LinearLayout = headerView.findViewById(R.id.logout)
		val layoutHeader: LinearLayout = headerView.findViewById(R.id.layout_default_header)
		val layoutUserInfo: LinearLayout = headerView.findViewById(R.id.layout_user)

		// Anonymous users see only the default header, which closes the drawer and opens the login
		// screen.
		if (HafizSettings.isAnonymousUser) {
			layoutHeader.visibility = View.VISIBLE
			logout.visibility = View.GONE
			layoutUserInfo.visibility = View.GONE

			layoutHeader.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
					LoginActivity.open(this@MainActivity)
				}
			})
		} else {
			layoutHeader.visibility = View.GONE
			logout.visibility = View.VISIBLE
			layoutUserInfo.visibility = View.VISIBLE

			logout.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					AlertDialog.Builder(this@MainActivity)
						.setTitle(R.string.dialog_log_out_title)
						.setMessage(R.string.dialog_log_out_description)
						.setNegativeButton(R.string.dialog_log_out_cancel, null)
						.setPositiveButton(R.string.dialog_log_out_confirm,
							object : DialogInterface.OnClickListener {
								override fun onClick(dialog: DialogInterface, which: Int) {
									findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
									// Logs out, rebuilds this header as anonymous, then tells
									// other screens through LoggedOut.
									HafizSettings.logOut()
									configureNavigationView()
									EventBus.getDefault().post(AppEvents.LoggedOut())
								}

							}).show()
				}

			})

			val userPicture = layoutUserInfo.findViewById<SimpleDraweeView>(R.id.userPicture)
			val userName = layoutUserInfo.findViewById<TextView>(R.id.userName)
			val userDescription = layoutUserInfo.findViewById<TextView>(R.id.userDescription)
			// Loads the profile picture, with a letter image built from the user name as the
			// placeholder.
			userPicture.setImageURI(Uri.parse(HafizSettings.profilePicture), null)
			userPicture.hierarchy.setPlaceholderImage(ImageUtils.createLetterImage(this, HafizSettings.hafizUserName))
			userName.text = getString(R.string.side_navigation_user_name, HafizSettings.hafizUserName)
			userDescription.text = if (HafizSettings.hafizDescription.isValid()) HafizSettings.hafizDescription else ""

			layoutUserInfo.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					HafizDetailsActivity.open(this@MainActivity, HafizSettings.hafizUserName)
				}

			})
		}

		headerView.findViewById<LinearLayout>(R.id.mathuratSugra).setOnClickListener(View.OnClickListener {
			MathuratSugraActivity.open(this)
		})

		headerView.findViewById<LinearLayout>(R.id.mathuratKubra).setOnClickListener(View.OnClickListener {
			MathuratActivity.open(this)
		})


		headerView.findViewById<LinearLayout>(R.id.mathuratMp3).setOnClickListener(View.OnClickListener {
			// Picks the recording by the current half of the day: at 14:00 AM_PM is PM and the PM
			// URL opens; at 09:00 the AM URL opens.
			val amMathuratUrl = CurrentData.mathuratAmUrl
			val calendar = Calendar.getInstance()
			calendar.time = Date()
			val isPM = calendar.get(Calendar.AM_PM) == Calendar.PM
			val url: String = when {
				isPM -> CurrentData.mathuratPmUrl
				else -> amMathuratUrl
			}
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

		})

		headerView.findViewById<LinearLayout>(R.id.tajwid).setOnClickListener(View.OnClickListener {
			// Each web link carries the current app language as a query parameter.
			CustomTabActivityHelper.openCustomTab(this, "${Constants.WEB_URL}/tajwid?language=${UserSettings.userAppLanguage}")
		})

		headerView.findViewById<LinearLayout>(R.id.about).setOnClickListener(View.OnClickListener {
			CustomTabActivityHelper.openCustomTab(this, "${Constants.WEB_URL}/sumbang?language=${UserSettings.userAppLanguage}")
		})

		headerView.findViewById<LinearLayout>(R.id.contact).setOnClickListener(View.OnClickListener {
			// The feedback email subject is filled with device maker, OS version, app version name
			// and version code.
			val authors = this.getString(R.string.email_sydario)
			val intent = EmailIntentBuilder.from(this)
				.to(authors)
				.subject(getString(R.string.email_subject_feedback, DeviceUtils.MANUFACTURER, DeviceUtils.OS_VERSION, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
				.build()
			startActivity(intent)
		})

		val version: TextView = headerView.findViewById<TextView>(R.id.version)
		version.text = getString(R.string.version_app, BuildConfig.VERSION_NAME)
		// Tapping the version opens the app's store page: the Play Store when GMS is available,
		// otherwise openHuaweiApp.
		version.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (Utils.isGmsAvailable(this@MainActivity)) {
					startActivity(Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
					))
				} else {
					openHuaweiApp(packageName)
				}
			}
		})

		findViewById<ImageView>(R.id.facebook).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				CustomTabActivityHelper.openCustomTab(this@MainActivity, "${Constants.WEB_URL}/facebook?language=${UserSettings.userAppLanguage}")
			}

		})

		findViewById<ImageView>(R.id.twitter).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				CustomTabActivityHelper.openCustomTab(this@MainActivity, "${Constants.WEB_URL}/twitter?language=${UserSettings.userAppLanguage}")
			}

		})

		findViewById<TextView>(R.id.gmail).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				val authors = this@MainActivity.getString(R.string.email_sydario)
				val intent = EmailIntentBuilder.from(this@MainActivity)
					.to(authors)
					.subject(getString(R.string.email_subject_feedback, DeviceUtils.MANUFACTURER, DeviceUtils.OS_VERSION, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
					.build()
				startActivity(intent)
			}

		})

		findViewById<ImageView>(R.id.instagram).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				CustomTabActivityHelper.openCustomTab(this@MainActivity, "${Constants.WEB_URL}/instagram?language=${UserSettings.userAppLanguage}")
			}

		})

		findViewById<ImageView>(R.id.youtube).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// Unlike the other social links, which use a custom tab, YouTube opens through a
				// plain VIEW intent.
				startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${Constants.WEB_URL}/youtube?language=${UserSettings.userAppLanguage}")))
			}

		})
	}

	/**
	 * Sets the JVM default locale, updates the base context's resource configuration through the
	 * locale list API from N onward, then hands the language to LocalizationActivity through
	 * setLanguage.
	 */
	private fun setAppLanguage(lang: String) {
		val configuration = baseContext.resources.configuration
		val locale = Locale(lang)
		Locale.setDefault(locale)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			configuration.setLocales(LocaleList(locale))
		} else {
			configuration.locale = locale
		}
		baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
		setLanguage(lang)
	}

	@Subscribe
	fun onEventMainThread(event: AppEvents.LoggedIn) {
		FcmUtils.handleFcmTokenRegistration(this, DeviceUtils.userAgent)
		configureNavigationView()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEventMainThread(event: AppEvents.ForceLogOut) {
		// Clears the session locally and redraws the drawer as anonymous, without the confirmation
		// dialog used for a manual logout.
		HafizSettings.logOut()
		configureNavigationView()
	}

	@Subscribe
	fun onEventMainThread(event: AppEvents.UpdatedProfile) {
		configureNavigationView()
	}

	@Subscribe
	fun onEventMainThread(event: AppEvents.UpdatedAppLanguage) {
		// Reads the language from settings, which languageSelected in setUserLanguage writes
		// before this event is posted.
		setAppLanguage(UserSettings.userAppLanguage)
	}

	@Subscribe
	fun onEventMainThread(event: AppEvents.OpenDrawerLayout) {
		findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
	}

	@Subscribe
	fun onEventMainThread(event: AppEvents.OpenNavigationFragment) {
		// Setting the selected item fires the navigation listener, which moves the pager to page
		// 1.
		navView?.selectedItemId = R.id.navigation_surah
	}

	@Subscribe
	fun onEventMainThread(event: AppEvents.EnableLocationClicked) {
		// Treated as a user request: it bypasses the enabled flag and may show the permission
		// dialog.
		getUserCurrentLocation(true)
	}

	/**
	 * Ignored while a picker is already open or when GMS is missing. Results are limited to the
	 * stored country and return only coordinates, which onActivityResult parses.
	 */
	@Subscribe
	fun onEventMainThread(event: AppEvents.RequestChangeLocationManually) {
		if (searchComponentIsActive) {
			return
		}
		if (!Utils.isGmsAvailable(this)) {
			return
		}
		// Set the fields to specify which types of place data to
		// return after the user has made a selection.
		val fields = listOf(Place.Field.LAT_LNG)

		val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry(UserSettings.userAppCountry).build(this)
		startActivityForResult(intent, Constants.AUTOCOMPLETE_REQUEST_CODE)
		searchComponentIsActive = true
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only the location request code is handled, and only the first grant result is checked.
		if (requestCode == Constants.PERMISSION_REQUEST_CODE_LOCATION) {
			Timber.d(grantResults.toString())
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission is only asked for when the user asked for location, so this answers
				// that request.
				getUserCurrentLocation(true)
			}
		}
	}

	/**
	 * Chains verse playback. When Al-Mathurat is playing, or playingSurah equals 6236, playback
	 * stops. Otherwise the counter advances (7 becomes 8), that verse's MP3 starts, and the verse
	 * is loaded so subscribers can highlight it.
	 */
	override fun onCompletion(mediaPlayer: MediaPlayer) {
		if (CurrentData.isAlMathurat || CurrentData.playingSurah == 6236) {
			Utils.stopPlaying()
			return
		}
		CurrentData.playingSurah++
		PlayAudio(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.playingSurah.getVerseMp3Url())

		SqlRepo.GetVerse(object : OnFetchVerse {
			override fun onFetched(result: Verse) {
				CurrentData.updateVerse(result)
				EventBus.getDefault().post(AppEvents.UpdateCurrentPlayingAyat())
			}

		}, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.playingSurah)
	}

	/**
	 * Clears the forced-update flag, then asks the config API with the value 205. If the returned
	 * invalidAndroidVersion is 205 or higher, for example 210, the dialog opens and the flag is
	 * set; 204 leaves it clear. A network failure is ignored.
	 */
	private fun getAppConfig() {
		UserSettings.forcedUpdate = false
		ConfigAPI.show(205).enqueue(object : Callback<ConfigResponse> {
			override fun onResponse(call: Call<ConfigResponse>, response: Response<ConfigResponse>) {
				if (response.isSuccessful && response.body() != null) {
					val data = Config(response.body()!!)
					if (205 <= data.invalidAndroidVersion) {
						showUpdateAlertDialog()
						UserSettings.forcedUpdate = true
					}
				}
			}

			override fun onFailure(call: Call<ConfigResponse>, t: Throwable) {}
		})
	}

	/**
	 * The dialog cannot be dismissed by back or by touching outside it; only its two buttons close
	 * it. The negative button opens the website and the positive button opens the store page. It
	 * is not shown once the activity is finishing.
	 */
	private fun showUpdateAlertDialog() {
		val alertDialog = AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_update_title))
			.setNegativeButton(getString(R.string.dialog_update_negative), object : DialogInterface.OnClickListener {
				override fun onClick(dialog: DialogInterface, which: Int) {
					CustomTabActivityHelper.openCustomTab(this@MainActivity, Constants.WEB_URL + "?language=${UserSettings.userAppLanguage}")
				}

			})
			.setPositiveButton(getString(R.string.dialog_update_positive), object : DialogInterface.OnClickListener {
				override fun onClick(dialog: DialogInterface, which: Int) {
					if (Utils.isGmsAvailable(this@MainActivity)) {
						startActivity(Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
						))
					} else {
						openHuaweiApp(packageName)
					}
				}
			})
			.setMessage(getString(R.string.dialog_update_message))
			.create()

		alertDialog.setCancelable(false)
		alertDialog.setCanceledOnTouchOutside(false)
		if (!isFinishing) {
			alertDialog.show()
		}
	}

	/**
	 * Opens the app's page through the appmarket scheme in a new task. Any exception, such as no
	 * app handling the scheme, is caught, so the tap simply does nothing.
	 */
	fun openHuaweiApp(packageName: String) {
		try {
			Timber.d(Uri.parse("appmarket://details?id=$packageName").toString())
			val intent = Intent(
				Intent.ACTION_VIEW,
				Uri.parse("appmarket://details?id=$packageName")
			)
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

			startActivity(intent)
		} catch (e: Exception) {

		}
	}

	/**
	 * Reads the JSON "payload" extra from the intent that launched the activity, in onCreate only.
	 * "new_comment_note" opens the note when an id is present, "open_url" opens a valid URL, and
	 * any other type is ignored.
	 */
	private fun handleNotification() {
		// receiving notification
		val bundle = intent.extras
		if (bundle != null) {
			val payload = bundle.getString("payload", "")
			if (payload.isValid()) {
				val data = JSONObject(payload)
				Timber.d("FCM data received background = $data")
				when (data.optString("type", "")) {
					"new_comment_note" -> {
						val notePublicId = data.optString("note_public_id", "")
						if (notePublicId.isValid()) {
							NoteDetailsActivity.open(this, notePublicId)
						}
					}
					"open_url" -> {
						val url = data.optString("url", "")
						if (url.isValid()) {
							startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
						}
					}
				}
			}
		}
	}
}
