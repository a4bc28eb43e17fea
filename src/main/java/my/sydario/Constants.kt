package my.sydario

object Constants {

    /**
     * Base of every server URL. The system property sydario.server points the app at a server;
     * without it the stand-in server on this machine is used. It must end with '/'.
     */
    private val SERVER_URL: String = System.getProperty("sydario.server", "http://127.0.0.1:8080/")

    // Retrofit base URL, so it ends with '/'
    val API_URL = SERVER_URL + "api/"

    // Callers append "/<path>" to these three
    val ASSETS_URL = SERVER_URL + "assets"
    val WEB_URL = SERVER_URL + "web"
    val SHARE_WEB_URL = SERVER_URL + "share"

    const val DONATION_PRODUCT_ID = "donation"

    const val DONATION_REQUEST_CODE_BUY = 4001
    const val AUTOCOMPLETE_REQUEST_CODE = 4002
    const val PERMISSION_REQUEST_CODE_LOCATION = 4003
    const val PERMISSION_REQUEST_CODE_STORAGE = 4004

    // Longest side, in pixels, of a photo before upload
    const val MAX_PHOTO_SIZE = 1024

    const val HAFIZ_SETTINGS_PREFS = "hafiz_settings"
    const val USER_SETTINGS_PREFS = "user_settings"
    const val USER_CURRENT_DATA_PREFS = "user_current_data"
}
