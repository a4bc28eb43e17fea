/*
 * Caches a push token in private shared preferences next to the app version code it was stored
 * under, and sends it to the server. getFcmToken returns the cached token only when that version
 * matches the current one and otherwise returns an empty string. That empty result makes
 * handleFcmTokenRegistration and registerOrUpdateDevice fetch a fresh token, save it through
 * storeFcmToken and then send it. A valid cached token is sent straight away, with no fetch.
 */
package my.sydario.Utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.iid.FirebaseInstanceId
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import my.sydario.AppApplication
import my.sydario.networking.api.ConfigAPI
import my.sydario.networking.api.HafizAPI
import timber.log.Timber

object FcmUtils {

    private const val FCM_PREFS = "fcm_prefs"
    private const val FCM_TOKEN = "fcm_token"
    private const val APP_VERSION = "app_version"

    /**
     * The getter opens the preferences from the application context on every access, so these
     * calls do not depend on any activity.
     */
    private val fcmPreferences: SharedPreferences
        get() = AppApplication.context.getSharedPreferences(FCM_PREFS, Context.MODE_PRIVATE)

    fun getFcmToken(): String {
        val prefs = fcmPreferences
        val registrationId = prefs.getString(FCM_TOKEN, "")

        // An empty stored value means no token has been saved yet.
        if (registrationId!!.isEmpty()) {
            Timber.d("Registration not found.")
            return ""
        }

        // A token saved on another app version is not used
        val registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE)
        // The Integer.MIN_VALUE default never equals a real version code, so a token saved without
        // a version counts as stale. For example, a token stored under 204 gives "" once the code
        // is 205.
        if (registeredVersion != DeviceUtils.APP_VERSION_INT) {
            Timber.d("App version changed.")
            return ""
        }
        return registrationId
    }

    /**
     * Stores the fcm token and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param fcmToken - FCM token to be stored
     */
    fun storeFcmToken(fcmToken: String) {
        val prefs = fcmPreferences
        val appVersion = DeviceUtils.APP_VERSION_INT
        Timber.d("Saving FCM token on app version $appVersion")
        val editor = prefs.edit()
        editor.putString(FCM_TOKEN, fcmToken)
        editor.putInt(APP_VERSION, appVersion)
        // commit writes synchronously, so a later getFcmToken sees both the new token and its
        // version.
        editor.commit()
    }

    /**
     * Store or update token on API server
     */
    fun handleFcmTokenRegistration(activity: Activity, deviceName: String) {

        // retrieve stored token
        val fcmToken = getFcmToken()
        Timber.d("Locally saved fcmToken=$fcmToken")

        if (fcmToken.isEmpty()) {

            Timber.d("Requesting new FCM token..")

            if (Utils.isGmsAvailable(activity)) {
                val firebaseInstance = FirebaseInstanceId.getInstance()
                // The listener is bound to the activity, and no failure listener is attached, so a
                // failed request stores and sends nothing.
                firebaseInstance.instanceId
                        .addOnSuccessListener(activity
                        ) { instanceIdResult ->
                            // Get new Firebase Instance ID token
                            val fcmToken = instanceIdResult.token
                            storeFcmToken(fcmToken)
                            Timber.d("Storing FCM token in API server... fcmToken=$fcmToken")
                            HafizAPI.updateFcmToken(deviceName, fcmToken)
                        }
            }

        } else { // token exists

            Timber.d("Storing FCM token in API server... fcmToken=$fcmToken")
            HafizAPI.updateFcmToken(deviceName, fcmToken)
        }
    }

    /**
     * Store or update token on API server
     */
    fun registerOrUpdateDevice(activity: Activity) {
        val fcmToken = getFcmToken()

        Timber.d("Locally saved fcmToken=$fcmToken")

        if (fcmToken.isEmpty()) {
            Timber.d("Requesting...")


            if (Utils.isGmsAvailable(activity)) {
                Timber.d("Requesting new GMS token..")
                val firebaseInstance = FirebaseInstanceId.getInstance()
                // Only a successful Firebase result is stored and registered, together with the
                // device name, UUID and version code.
                firebaseInstance.instanceId.addOnSuccessListener(activity) { instanceIdResult ->
                    // Get new Firebase Instance ID token
                    val fcmToken = instanceIdResult.token
                    storeFcmToken(fcmToken)
                    Timber.d("Storing FCM token in API server... fcmToken=$fcmToken")
                    ConfigAPI.registerDevice(DeviceUtils.deviceName, DeviceUtils.uuid, DeviceUtils.APP_VERSION_INT, fcmToken)
                }
            } else if (Utils.isHmsAvailable(activity)) {
                Timber.d("Requesting new HMS token..")
                // The HMS token call blocks, so it runs on a new background thread instead of the
                // caller's thread.
                object : Thread() {
                    override fun run() {
                        try {
                            // The HMS app id is read from the AGConnect config under the key
                            // client/app_id.
                            val appId = AGConnectServicesConfig.fromContext(activity).getString("client/app_id")
                            val token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM")
                            storeFcmToken(token)
                            Timber.d("Storing HMS token in API server... fcmToken=$token")
                            ConfigAPI.registerDevice(DeviceUtils.deviceName, DeviceUtils.uuid, DeviceUtils.APP_VERSION_INT, token)
                        } catch (e: ApiException) {
                            Timber.d("Requesting new HMS token failed... $e")
                        }

                    }
                }.start()
            }

        } else { // token exists
            // A valid cached token is registered again on every call, which keeps the server's
            // record current without a new fetch.
            Timber.d("Storing FCM token in API server... fcmToken=$fcmToken")
            ConfigAPI.registerDevice(DeviceUtils.deviceName, DeviceUtils.uuid, DeviceUtils.APP_VERSION_INT, fcmToken)
        }
    }

}
