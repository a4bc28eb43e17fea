/*
 * Runs a single screen that switches between signing in and creating an account, over a looping
 * background video. The isLogin flag is the shared state: the switch button, the back arrow and
 * the system back key flip it and then call initializeView, which shows or hides fields and swaps
 * the username input filter. Both submit paths check the fields locally, show a blocking progress
 * dialog and send an asynchronous Retrofit call. On success they store the returned token and user
 * in HafizSettings, post a LoggedIn event on the default EventBus and close the screen.
 */
package my.sydario.screens.navigation

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_login.*
import my.sydario.R
import my.sydario.Utils.ActivityUtils
import my.sydario.Utils.BookmarkUtils
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.Utils
import my.sydario.Utils.getStringWithResKey
import my.sydario.Utils.isValid
import my.sydario.events.AppEvents
import my.sydario.models.Hafiz
import my.sydario.networking.api.HafizAPI
import my.sydario.networking.response.HafizDataResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class LoginActivity : AppCompatActivity() {

    /**
     * Built in onCreate before any button can call show; it is not cancelable, so it stays up
     * until a network callback dismisses it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Parsed once from the raw resource and kept, so later resumes reuse the same URI.
     */
    var videoUri: Uri? = null
    /**
     * True means the sign-in layout and false the registration layout; every change to it is
     * followed by initializeView so the views match.
     */
    var isLogin: Boolean = true

    /**
     * Sets the source and starts playback on every resume, so the background video plays again
     * when the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        if (videoUri == null) {
            videoUri = Uri.parse("android.resource://$packageName/" + R.raw.main_bggnd)
        }

        videoView.setVideoURI(videoUri)
        videoView.start()
        // Loop the background video
        videoView.setOnCompletionListener { videoView.start() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Configured once here and reused by both sign-in and registration.
        progressDialog = ProgressDialog(this)
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(getString(R.string.login_loading))

        // Tapping the video background hides the soft keyboard.
        videoView.setOnClickListener {
            Utils.hideKeyboard(this)
        }

        // Behaves like onBackPressed: from registration it returns to sign-in, and from sign-in it
        // closes the activity.
        backButton.setOnClickListener {
            if (!isLogin) {
                isLogin = !isLogin
                initializeView()
            } else {
                finish()
            }
        }

        buttonLogin.setOnClickListener {
            startLogin()
        }

        buttonRegister.setOnClickListener {
            startRegister()
        }

        // Hands the current text of the username field to the reset dialog.
        forgotPassword.setOnClickListener {
            ResetPasswordDialog.openDialog(this, username.text.toString())
        }

        // Fills the two placeholders of login_tnc with the privacy and terms addresses; fromHtml
        // turns the markup into spans, and the movement method set below makes those links
        // tappable.
        val termsAndConditionText = Html.fromHtml(
            getString(
                R.string.login_tnc,
                "https://www.quranreader.example/privasi", "https://www.quranreader.example/tos"
            )
        )
        readTnC.text = termsAndConditionText
        readTnC.movementMethod = LinkMovementMethod.getInstance()

        // isLogin starts true, so the screen first shows the sign-in layout.
        initializeView()
        // This button is visible only in sign-in mode, so in practice it moves to registration.
        buttonSwitch.setOnClickListener {
            isLogin = !isLogin
            initializeView()
        }
    }

    override fun onBackPressed() {
        if (!isLogin) {
            isLogin = !isLogin
            initializeView()
        } else {
            finish()
        }
    }

    /**
     * Toggles visibility of the login-only and register-only views and replaces the username
     * filter for the current mode.
     */
    private fun initializeView() {
        // Set up different views when login or register page
        if (isLogin) {
            buttonLogin.visibility = View.VISIBLE
            forgotPassword.visibility = View.VISIBLE
            buttonSwitch.visibility = View.VISIBLE
            readTnC.visibility = View.GONE
            buttonRegister.visibility = View.GONE
            email.visibility = View.GONE
            rePasswordLayout.visibility = View.GONE
            username.hint = getString(R.string.login_hint_username_or_email)
            buttonSwitch.text = getString(R.string.login_button_sign_up)
            // A pass-through filter; assigning a new array drops the registration filter, so any
            // character is allowed again for a username or email.
            username.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                source
            })
        } else {
            buttonLogin.visibility = View.GONE
            forgotPassword.visibility = View.GONE
            buttonSwitch.visibility = View.GONE
            readTnC.visibility = View.VISIBLE
            buttonRegister.visibility = View.VISIBLE
            email.visibility = View.VISIBLE
            rePasswordLayout.visibility = View.VISIBLE
            username.hint = getString(R.string.login_hint_username)
            buttonSwitch.text = getString(R.string.login_existing_user)
            // Filters check only new input, so the field is cleared to keep sign-in text, such as
            // an email with "@", from carrying into a new username.
            username.text.clear()
            // Only letters, digits and spaces are allowed in a new username
            username.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                if (source == "") {
                    // An empty source is a deletion and must pass, or backspace would stop
                    // working.
                    source
                } else if (source.toString().matches("[a-zA-Z0-9 ]+".toRegex())) {
                    source
                } else {
                    ""
                }
            })
        }
    }

    /**
     * Validates the two fields, then sends credentials asynchronously; each outcome shows a toast
     * and dismisses the dialog.
     */
    private fun startLogin() {
        // Get username from EditText
        val username = username.text.toString().trim()
        if (!username.isValid()) {
            Utils.showToast(getString(R.string.login_username_required))
            return
        }

        // Get password from EditText
        val password = password.text.toString().trim()
        if (!password.isValid()) {
            Utils.showToast(getString(R.string.login_password_required))
            return
        }

        // Login through server
        progressDialog?.show()
        // Retrofit runs the request off the main thread and delivers both callbacks on the main
        // thread, so views and toasts can be used in them.
        val call = HafizAPI.login(username, password)
        call.enqueue(object: Callback<HafizDataResponse> {
            // Called for connection problems or a response that could not be converted, not for
            // HTTP error codes.
            override fun onFailure(call: Call<HafizDataResponse>, t: Throwable) {
                Utils.showToast(getString(R.string.general_error_failed))
                progressDialog?.dismiss()
            }

            override fun onResponse(
                call: Call<HafizDataResponse>,
                response: Response<HafizDataResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    Timber.d("${response.body()!!.hafizResponse}")
                    val hafiz = Hafiz(response.body()!!.hafizResponse)
                    // The token is stored before the user and the bookmark and activity data are
                    // processed.
                    HafizSettings.hafizToken = response.body()!!.token
                    HafizSettings.updateHafiz(hafiz)  // Update user information

                    // Process all bookmarks and activities
                    if (hafiz.bookmarksString.isValid()) {
                        BookmarkUtils.processBookmarks(hafiz.bookmarksString)
                    }
                    if (hafiz.activitiesString.isValid()) {
                        ActivityUtils.processActivities(hafiz.activitiesString)
                    }

                    Utils.showToast(getString(R.string.login_success))
                    // Lets other screens react to the sign-in before this one closes.
                    EventBus.getDefault().post(AppEvents.LoggedIn())
                    finish()  // Close Log In page
                } else if (response.errorBody() != null) {
                    // The server's error_code is looked up as a string resource name. If no
                    // resource matches, general_error_failed is shown. A body that is not JSON or
                    // has no error_code, such as a gateway's error page, gives "" and so the same.
                    val errorCode = try {
                        // The error body can be read only once, so it is parsed here a single
                        // time; for {"error_code":"abc"} the toast shows the string resource named
                        // abc.
                        val error = JSONObject(response.errorBody()!!.string())
                        error.getString("error_code")
                    } catch (e: JSONException) {
                        ""
                    }
                    if (errorCode.isValid()) {
                        Utils.showToast(
                            getStringWithResKey(
                                this@LoginActivity,
                                errorCode,
                                R.string.general_error_failed
                            )
                        )
                    } else {
                        Utils.showToast(getString(R.string.general_error_failed))
                    }
                } else {
                    Utils.showToast(getString(R.string.general_error_failed))
                }
                // Reached after every response branch, so the dialog closes whether the response
                // succeeded or failed.
                progressDialog?.dismiss()
            }
        })
    }

    /**
     * Checks username, email, password and its repeat in that order, stopping at the first failure
     * with its own message, then registers asynchronously.
     */
    private fun startRegister() {
        // Get username from EditText
        val username = username.text.toString().trim()
        if (!username.isValid()) {
            Utils.showToast(getString(R.string.login_username_required))
            return
        }

        // Get email address from EditText
        val email = email.text.toString().trim()
        // The email must pass isValid and also match the platform's email address pattern.
        if (!email.isValid() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Utils.showToast(getString(R.string.login_error_invalid_email))
            return
        }

        // Get password from EditText
        val password = password.text.toString().trim()
        // Lengths up to 7 are rejected, so "abcdefg" fails and "abcdefgh" passes; the length is
        // counted after trimming.
        if (!password.isValid() || password.length <= 7) {
            Utils.showToast(getString(R.string.login_error_password_total_character))
            return
        }

        // Get re-typed password from EditText
        val rePassword = rePassword.text.toString().trim()
        // Both values are trimmed, so "secret12 " and "secret12" count as equal.
        if (!rePassword.isValid() || rePassword != password) {
            Utils.showToast(getString(R.string.login_error_re_password))
            return
        }

        // Register through server
        progressDialog?.show()
        val call = HafizAPI.register(username, email, password)
        // On success this path stores the token and user like sign-in does, but processes no
        // bookmarks or activities.
        call.enqueue(object: Callback<HafizDataResponse> {
            override fun onFailure(call: Call<HafizDataResponse>, t: Throwable) {
                Utils.showToast(getString(R.string.general_error_failed))
                progressDialog?.dismiss()
            }

            override fun onResponse(call: Call<HafizDataResponse>, response: Response<HafizDataResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    Timber.d("${response.body()!!.hafizResponse}")
                    val hafiz = Hafiz(response.body()!!.hafizResponse)
                    HafizSettings.hafizToken = response.body()!!.token
                    HafizSettings.updateHafiz(hafiz)  // Update user information
                    Utils.showToast(getString(R.string.login_success))
                    EventBus.getDefault().post(AppEvents.LoggedIn())
                    finish()
                } else if (response.errorBody() != null) {
                    // Registration shows the server's "error" text as it is, not a local string.
                    // A body that is not JSON or has no "error" shows general_error_failed.
                    try {
                        val error = JSONObject(response.errorBody()!!.string())
                        Utils.showToast(error.getString("error"))
                    } catch (e: JSONException) {
                        Utils.showToast(getString(R.string.general_error_failed))
                    }
                } else {
                    Utils.showToast(getString(R.string.general_error_failed))
                }
                // Runs after every response branch, matching the dismiss in onFailure.
                progressDialog?.dismiss()
            }
        })
    }

    companion object {
        /**
         * Starts this screen from any context with an explicit intent and no extras.
         */
        fun open(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
