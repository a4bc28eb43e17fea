/*
 * Asks for an email address and requests a password reset for it, showing a progress dialog while
 * the request runs. openDialog passes the starting email through the fragment arguments.
 * onCreateDialog builds the form, the progress dialog and an alert whose buttons have no
 * listeners. onStart then replaces the positive button's click handler, so the dialog stays open
 * until the input is valid. A successful response closes this dialog and shows a separate
 * confirmation alert, while any failure leaves the form open for another try.
 */
package my.sydario.screens.navigation

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import com.google.android.material.textfield.TextInputEditText
import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.Utils.isValid
import my.sydario.networking.api.HafizAPI
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordDialog : DialogFragment() {
  /**
   * Created in onCreateDialog and shown only while a reset request is in flight. The user cannot
   * cancel it, so it closes only through the callbacks or onDestroy.
   */
  private var mProgressDialog: ProgressDialog? = null
  lateinit var inputEmail: TextInputEditText

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val inflater = LayoutInflater.from(activity)
    val dialogView = inflater.inflate(R.layout.dialog_reset_password, null)

    inputEmail = dialogView.findViewById(R.id.input_email)

    // Read from the bundle that openDialog sets, so the "initial_email" key must match there.
    val initialEmail = arguments.getString("initial_email")
    inputEmail.setText(initialEmail)

    mProgressDialog = ProgressDialog(activity)
    mProgressDialog!!.isIndeterminate = true
    mProgressDialog!!.setCancelable(false)
    mProgressDialog!!.setMessage(getString(R.string.general_sending))

    val builder = AlertDialog.Builder(activity)
    // The button's real click handler is set in onStart, because an AlertDialog's buttons can be
    // fetched only once the dialog is shown.
    builder.setView(dialogView)
        .setPositiveButton(getString(R.string.general_button_send), null)
        .setNegativeButton(getString(R.string.general_button_cancel), null)

    return builder.create()
  }

  override fun onStart() {
    super.onStart()

    // override positive button so this won't automatically dismiss the dialog
    val dialog = dialog as AlertDialog
    // Back presses and outside touches are ignored, so the form closes only through Cancel or a
    // successful send.
    dialog.setCancelable(false)
    val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    positiveButton.setOnClickListener {
      val email = inputEmail.text.toString().trim()
      // An address must pass both the project's isValid check and the platform email pattern;
      // otherwise the field shows an error and nothing is sent.
      if (email.isValid() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        inputEmail.error = null
        startResetPassword(email)
        // The request is only enqueued above and its callback runs later, so the progress dialog
        // is already visible before any answer can dismiss it.
        mProgressDialog?.show()
      } else {
        inputEmail.error = getString(R.string.forgot_password_error_invalid_email)
      }
    }
  }

  override fun onDestroy() {
    // The progress dialog goes with its screen, as when the activity is recreated mid-request,
    // or its window would leak.
    mProgressDialog?.dismiss()
    super.onDestroy()
  }

  private fun startResetPassword(userEmail: String) {
    HafizAPI.resetPassword(userEmail).enqueue(object : Callback<Void> {
      // After a rotation the answer comes to this detached fragment, which has nothing left to
      // show it on.
      override fun onFailure(call: Call<Void>,
                             t: Throwable) {
        if (!isAdded) return
        Utils.showToast(getString(R.string.forgot_password_error))
        mProgressDialog?.dismiss()
      }

      override fun onResponse(call: Call<Void>,
                              response: Response<Void>) {
        if (!isAdded) return
        if (response.isSuccessful) {
          mProgressDialog?.dismiss()
          // On success, both the progress dialog and this form close before the confirmation alert
          // appears.
          dismiss()
          showEmailSentAlertDialog()
        } else {
          // A non-success status shows a generic error, unlike onFailure's reset-specific message,
          // and the form stays open for a retry.
          Utils.showToast(getString(R.string.general_error_failed))
          mProgressDialog?.dismiss()
        }
      }
    })
  }

  private fun showEmailSentAlertDialog() {
    AlertDialog.Builder(activity)
        .setTitle(getString(R.string.general_success_send))
        .setMessage(getString(R.string.forgot_password_success_message))
        .setNeutralButton(getString(R.string.general_button_finish), null)
        .show()
  }

  companion object {
    /**
     * Shown through the platform fragment manager with no tag.
     */
    fun openDialog(activity: Activity, initialEmail: String) {
      val dialogFragment = ResetPasswordDialog()
      val fragmentManager = activity.fragmentManager
      val bundle = Bundle()
      bundle.putString("initial_email", initialEmail)

      dialogFragment.arguments = bundle
      dialogFragment.show(fragmentManager, null)
    }
  }
}
