package my.sydario.Utils

import android.content.Context

import java.util.UUID

/**
 * A random UUID made on first use and kept in its own preferences file, so it stays the same
 * until the app data is cleared.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE)
        val id = prefs.getString("device_uuid", null)
        if (id != null) {
            deviceUuid = UUID.fromString(id)
        } else {
            deviceUuid = UUID.randomUUID()
            prefs.edit().putString("device_uuid", deviceUuid.toString()).apply()
        }
    }
}
