package my.sydario.Utils

import android.os.Build
import my.sydario.AppApplication
import java.util.TimeZone

/**
 * FcmUtils compares APP_VERSION_INT with the version saved next to a token. Changing the value
 * makes any stored token unused, so a new one is requested.
 */
object DeviceUtils {

    /**
     * Returns the application version code.
     *
     * @return the version code
     */
    const val APP_VERSION_INT: Int = 205


    /**
     * Returns the application version name.
     *
     * @return the version name
     */
    const val APP_VERSION: String = "4.0.5"


    /**
     * OS_VERSION and MANUFACTURER are read once, when the object is first used.
     */
    val OS_VERSION: String = Build.VERSION.RELEASE

    val MANUFACTURER: String = Build.MANUFACTURER

    /**
     * Returns the device UUID in lower case
     *
     */
    val uuid: String
        get() {
            // A new factory is built on every read of this property.
            val factory = DeviceUuidFactory(AppApplication.context)
            return factory.deviceUuid.toString().toLowerCase()
        }


    /**
     * Returns user agent of app/device, including manufacturer, OS version and app version
     */
    val userAgent: String
        get() = if (Utils.isGmsAvailable(AppApplication.context)) {
            // GMS is checked before HMS, so a device with both gets the plain Android prefix. Only
            // HMS-only devices get the HMS_ prefix. Devices with neither fall back to the plain
            // form.
            String.format("Android_%s__os_%s__v_%s", MANUFACTURER, OS_VERSION, APP_VERSION)
        } else if (Utils.isHmsAvailable(AppApplication.context)) {
            String.format("HMS_Android_%s__os_%s__v_%s", MANUFACTURER, OS_VERSION, APP_VERSION)
        } else {
            String.format("Android_%s__os_%s__v_%s", MANUFACTURER, OS_VERSION, APP_VERSION)
        }


    /**
     * Returns device name in format Android_HONOR__os_5.1
     */
    val deviceName: String
        get() {
            // Uses the same prefix order as userAgent, without the version part.
            return if (Utils.isGmsAvailable(AppApplication.context)) {
                String.format("Android_%s__os_%s", MANUFACTURER, OS_VERSION)
            } else if (Utils.isHmsAvailable(AppApplication.context)) {
                String.format("HMS_Android_%s__os_%s", MANUFACTURER, OS_VERSION)
            } else {
                String.format("Android_%s__os_%s", MANUFACTURER, OS_VERSION)
            }
        }

    val timeZone: String
        get() = TimeZone.getDefault().id


}
