package my.sydario

import java.net.HttpURLConnection
import java.net.URL

/** Calls the server stand-in the app is pointed at (Constants.API_URL) with a form, as a test's own setup. */
fun standIn(method: String, path: String, form: String = "", token: String = ""): String {
    val connection = URL(Constants.API_URL + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    if (token.isNotEmpty()) connection.setRequestProperty("Authorization", "Token $token")
    if (form.isNotEmpty()) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
    }
    val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
    return stream?.bufferedReader()?.readText() ?: ""
}

/** A new default EventBus, as in a new process: screens left by earlier tests would otherwise take this test's events. */
fun freshEventBus() {
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}
