/*
 * Drives LoginActivity and MainActivity's drawer header under Robolectric against the server the
 * app is configured for. Each test uses a fresh user name so runs do not collide. Results are read
 * from the newest toast, the latest dialog or whether a screen is finishing, and they are polled
 * with await because replies come back through the main looper.
 */
package my.sydario.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.await
import my.sydario.screens.MainActivity
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.screens.navigation.LoginActivity
import my.sydario.settle
import my.sydario.shot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 20: register, log out, log in again from the drawer; the form's checks; reset password; a 401 logs out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class LoginTest {

    /**
     * setText passes through the field's InputFilters just as typing does, which the hyphenated
     * username check below depends on.
     */
    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The toast returned may be left over from an earlier step, so callers compare it with a text
     * that only their own step would show.
     */
    private fun LoginActivity.press(id: Int): String? {
        findViewById<View>(id).performClick()
        settle(2)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun registerLogOutAndLogInAgainFromTheDrawer() {
        // Starts anonymous so the header shows its default layout, and a click on that layout is
        // what opens the login screen.
        HafizSettings.logOut()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val header = main.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        header.findViewById<View>(R.id.layout_default_header).performClick()
        // Robolectric records the started intent instead of launching it, so LoginActivity is
        // built from that intent with whatever extras MainActivity put in it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shot(login, "account-login")

        val name = newName()
        login.findViewById<View>(R.id.buttonSwitch).performClick()
        login.type(R.id.username, name)
        login.type(R.id.email, "$name@example.com")
        login.type(R.id.password, "secret12")
        login.type(R.id.rePassword, "secret12")
        shot(login, "account-register")
        login.findViewById<View>(R.id.buttonRegister).performClick()
        // A successful registration shows up as the login screen finishing itself once the reply
        // arrives.
        assertTrue(await { login.isFinishing })
        assertTrue(HafizSettings.hafizToken.isNotEmpty())
        // header was fetched before signing in, so these checks show MainActivity updating that
        // same view in place.
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.layout_user).visibility)
        assertTrue(header.findViewById<TextView>(R.id.userName).text.contains(name))

        header.findViewById<View>(R.id.logout).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(2)
        assertTrue(HafizSettings.isAnonymousUser)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.layout_default_header).visibility)

        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        again.type(R.id.username, name)
        again.type(R.id.password, "wrong-pass")
        again.findViewById<View>(R.id.buttonLogin).performClick()
        // Wrong credentials bring their own toast and keep the screen open for another try.
        assertTrue(await { ShadowToast.getTextOfLatestToast() == again.getString(R.string.login_error_wrong_credentials) })
        assertFalse(again.isFinishing)
        again.type(R.id.password, "secret12")
        again.findViewById<View>(R.id.buttonLogin).performClick()
        assertTrue(await { again.isFinishing })
        assertEquals(name, HafizSettings.hafizUserName)
        assertTrue(header.findViewById<TextView>(R.id.userName).text.contains(name))
        main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.START, false)
        shot(main, "account-drawer-user")

        // A token the server no longer knows: the next call that needs it comes back 401 and logs out.
        HafizSettings.hafizToken = "expired"
        // open() only starts an intent. The call that meets the 401 runs when the next line builds
        // HafizDetailsActivity from that intent.
        HafizDetailsActivity.open(main, name)
        Robolectric.buildActivity(HafizDetailsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        assertTrue(await { HafizSettings.isAnonymousUser })
        assertTrue(await { header.findViewById<View>(R.id.layout_default_header).visibility == View.VISIBLE })
    }

    @Test
    fun registerChecksTheFormBeforeAskingTheServer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.buttonSwitch).performClick()
        // With the register form shown and nothing typed, the username is the first field to be
        // refused.
        assertEquals(login.getString(R.string.login_username_required), login.press(R.id.buttonRegister))
        login.type(R.id.username, "a-b")
        // The filter refuses the hyphenated name as a whole, so the field stays empty rather than
        // keeping part of it.
        assertEquals("", login.findViewById<EditText>(R.id.username).text.toString())
        login.type(R.id.username, newName())
        login.type(R.id.email, "not-an-email")
        assertEquals(login.getString(R.string.login_error_invalid_email), login.press(R.id.buttonRegister))
        login.type(R.id.email, "someone@example.com")
        // Seven characters are refused here, while the eight of secret12 pass in the other tests.
        login.type(R.id.password, "short12")
        assertEquals(login.getString(R.string.login_error_password_total_character), login.press(R.id.buttonRegister))
        login.type(R.id.password, "longer123")
        login.type(R.id.rePassword, "longer124")
        assertEquals(login.getString(R.string.login_error_re_password), login.press(R.id.buttonRegister))
        assertFalse(login.isFinishing)
        // A taken username comes back with the server's own text.
        signUp()
        // signUp has just signed in a new user, so this name is one the server already holds. The
        // email and password typed above stay in place.
        login.type(R.id.username, HafizSettings.hafizUserName)
        // Matching the password typed earlier leaves the taken name as the only fault.
        login.type(R.id.rePassword, "longer123")
        login.findViewById<View>(R.id.buttonRegister).performClick()
        assertTrue(await { ShadowToast.getTextOfLatestToast() == "This username is taken" })
    }

    @Test
    fun resetPasswordAcceptsOnlyAKnownValidEmail() {
        signUp()
        val name = HafizSettings.hafizUserName
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.username, "not an email")
        login.findViewById<View>(R.id.forgotPassword).performClick()
        settle(2)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.input_email)
        // The reset dialog starts out holding whatever the username field holds, even when that is
        // not an email.
        assertEquals("not an email", input.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A malformed address is refused as an error on the input, and the dialog stays up.
        assertEquals(login.getString(R.string.forgot_password_error_invalid_email), input.error)

        input.setText("nobody-${name}@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A well-formed address that the server does not know ends in the general failure toast,
        // with the dialog still showing.
        assertTrue(await { ShadowToast.getTextOfLatestToast() == login.getString(R.string.general_error_failed) })
        assertTrue(dialog.isShowing)

        input.setText("$name@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(await { !dialog.isShowing })
        val done = ShadowAlertDialog.getLatestAlertDialog()
        // Once the known address is accepted, the input dialog closes and a new dialog titled with
        // the success text appears.
        assertEquals(login.getString(R.string.general_success_send), shadowOf(done).title)
    }

    @Test
    fun resetPasswordAnsweredAfterTheScreenIsRecreated() {
        signUp()
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        controller.get().type(R.id.username, "${HafizSettings.hafizUserName}@example.com")
        controller.get().findViewById<View>(R.id.forgotPassword).performClick()
        settle(2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Taken right after confirming, this is the dialog shown while the request is out.
        val sending = ShadowDialog.getLatestDialog()
        // Recreated (as on a rotation) before the answer comes, which then reaches the old dialog.
        controller.recreate()
        settle()
        // The reply reaches the old activity after recreate, and the test expects that dialog to
        // be closed by then rather than left showing.
        assertFalse(sending.isShowing)
    }

    @Test
    fun aGatewayPageOnLoginOrRegisterShowsTheGeneralError() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val failed = login.getString(R.string.general_error_failed)
        val name = newName()
        login.type(R.id.username, name)
        login.type(R.id.password, "secret12")
        // Only the login path fails, with status 502 and an HTML page.
        failing("hafizs/me/login") {
            login.findViewById<View>(R.id.buttonLogin).performClick()
            assertTrue(await { ShadowToast.getTextOfLatestToast() == failed })
        }
        // Any waiting dialog that the attempt showed must be gone after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Clearing toasts keeps the login failure from satisfying the register wait below.
        ShadowToast.reset()
        login.findViewById<View>(R.id.buttonSwitch).performClick()
        login.type(R.id.username, name)
        login.type(R.id.email, "$name@example.com")
        // The password field still holds secret12 from the login attempt, so only the repeat is
        // typed.
        login.type(R.id.rePassword, "secret12")
        failing("hafiz") {
            login.findViewById<View>(R.id.buttonRegister).performClick()
            assertTrue(await { ShadowToast.getTextOfLatestToast() == failed })
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(login.isFinishing)
    }
}
