/*
 * Provides app-wide UI helpers: centered toasts, white-text snackbars that may carry an action,
 * dialogs for a single word's tajwid colors and waqaf mark, audio stopping, keyboard hiding, image
 * picker launching and mobile-services checks. Playback state is shared through
 * AppApplication.mediaPlayer, AppApplication.snackbar, AppApplication.currentMp3Url and
 * CurrentData.isPlaying, which stopPlaying resets together. The snackbar helpers use the given
 * view, or the activity's content root when that view is null.
 */
package my.sydario.Utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.os.AsyncTask
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.huawei.hms.api.HuaweiApiAvailability
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.adapters.TajwidAdapter
import my.sydario.models.Word
import my.sydario.screens.navigation.LoginActivity

/**
 * Holds no state of its own, so every call works only on its arguments and on the shared
 * AppApplication and settings objects.
 */
object Utils {

  /**
   * Uses the application context, so it can be called without an activity, and swaps the toast
   * background for the default drawable.
   */
  fun showToastWithStatus(status: String) {

    val toast = android.widget.Toast.makeText(
        AppApplication.context,
        status,
        android.widget.Toast.LENGTH_SHORT
    )
    toast.setGravity(Gravity.CENTER, 0, 0)
    val toastView = toast.view
    toastView?.setBackgroundResource(R.drawable.toast_default)
    // Styled only when the toast has a view with a message TextView; shown either way.
    val text = toastView?.findViewById<TextView>(android.R.id.message)
    text?.setTextColor(AppApplication.context.resources.getColor(R.color.white))
    text?.textSize = 16f;
    // The padding is in raw pixels: 16 on the left and right and 0 on the top and bottom, not
    // scaled by screen density.
    text?.setPadding(16, 0, 16, 0)
    toast.show()
  }

  /**
   * Plain centered toast that keeps the platform's look, with no background or text styling.
   */
  fun showToast(status: String) {

    val toast = android.widget.Toast.makeText(
        AppApplication.context,
        status,
        android.widget.Toast.LENGTH_SHORT
    )
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
  }

  /**
   * Same steps as showToastWithStatus, but with the warning background drawable.
   */
  fun showWarningToastWithStatus(status: String) {

    val toast = android.widget.Toast.makeText(
        AppApplication.context,
        status,
        android.widget.Toast.LENGTH_SHORT
    )
    toast.setGravity(Gravity.CENTER, 0, 0)
    val toastView = toast.view
    toastView?.setBackgroundResource(R.drawable.toast_warning)
    // Styled only when the toast has a view with a message TextView; shown either way.
    val text = toastView?.findViewById<TextView>(android.R.id.message)
    text?.setTextColor(AppApplication.context.resources.getColor(R.color.white))
    text?.textSize = 16f;
    text?.setPadding(16, 0, 16, 0)
    toast.show()
  }


  /**
   * The outer catch swallows any other exception, so callers never see a failure from this method.
   */
  fun stopPlaying(){
    // stop() throws in a state that doesn't allow it (such as a player that has no source yet); the
    // player is released and replaced, and the URL and playing flag reset, either way.
    try {
      AppApplication.snackbar?.dismiss()
      try { AppApplication.mediaPlayer.stop() } catch (e: IllegalStateException) { }
      // The stopped player is released and replaced with a new instance.
      AppApplication.mediaPlayer.release()
      AppApplication.mediaPlayer = MediaPlayer()
      AppApplication.currentMp3Url = null
      CurrentData.isPlaying = false
    } catch (e: Exception) {

    }
  }


  /**
   * Delegates to the shared snackbar's startPlaying and does nothing when no snackbar is set.
   */
  fun showPlaying(status:String){
    AppApplication.snackbar?.startPlaying(status)
  }


  /**
   * Builds and shows a dialog with the word's Uthmani text colored per character, a chip list of
   * the distinct rules found, one translation line per chosen language, and a button that plays
   * the word's audio.
   */
  fun showTajwid(activity: Activity, word: Word) {

    val typeface = Typeface.createFromAsset(
        activity.assets,
        "fonts/me_quran.ttf"
    )
    val builder = AlertDialog.Builder(
        activity
    )
    val inflater: LayoutInflater = activity.getLayoutInflater()
    val dialogView = inflater.inflate(R.layout.dialog_word_with_tajwid, null)
    val closeButton: LinearLayout = dialogView.findViewById(R.id.button_close)
    val rv = dialogView.findViewById(R.id.tajwid_list) as RecyclerView

    val chipsLayoutManager: ChipsLayoutManager = ChipsLayoutManager.newBuilder(
        activity
    )
        .setRowStrategy(5) //aligning
        .withLastRow(true) //apply the row strategy to the last row too
        .build()
    val adapter = TajwidAdapter(activity)
    rv.layoutManager = chipsLayoutManager
    rv.adapter = adapter



    // Ayat dengan tajwid color
    val largeTextBuilder = SpannableStringBuilder(word.textUthmani + " ");
    // Entry i of the comma-separated rules is the rule for character i of textUthmani, so the loop
    // reads one entry per character.
    val rules = word.rules.split(",");
    var rulesSet = ArrayList<String>()

    for (i in 0 until word.textUthmani.length) {
      var rule = rules[i]
      // Only entries that pass isValid are used, and a rule for which colorFromRule gives nothing
      // is skipped entirely, so it is neither colored nor added to the legend.
      if (rule.isValid()) {
        val colorSpan = colorFromRule(rule) ?: continue
        // The span covers exactly one character, [i, i+1); with EXCLUSIVE_EXCLUSIVE, text later
        // inserted at either edge does not take the color.
        largeTextBuilder.setSpan(colorSpan, i, i + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        // rulesSet removes repeats, so each rule reaches the adapter once, in order of first
        // appearance: rules "x,x,y" add x and then y.
        if (!rulesSet.contains(rule)) {
          rulesSet.add(rule);
          adapter.addTajwid(rule)
        }
      }
    }
    // The colored text is also stored on the word, and the same instance is then shown in the
    // dialog.
    word.spannable = largeTextBuilder;
    val ayat = dialogView.findViewById(R.id.sub_title) as TextView
    ayat.setText(word.spannable, TextView.BufferType.SPANNABLE)
    ayat.setTypeface(typeface);
    ayat.setMovementMethod(LinkMovementMethod.getInstance());


    val translation = dialogView.findViewById(R.id.maksud) as TextView

    // Translation languages come from a comma list. For example, an empty setting splits to [""],
    // the filter removes that entry, and the app-language list is used instead, without the
    // isValid filter.
    var userLanguages = UserSettings.userTranslationLanguage.split(",");
    userLanguages = userLanguages.filter { it.isValid() }
    if (userLanguages.isEmpty()) {
      userLanguages = UserSettings.userAppLanguage.split(",");
    }

    val b = SpannableStringBuilder()
    // Each language adds one line ending in a newline, so the text always ends with a trailing
    // line break.
    for (language in userLanguages) {
      b.append(word.getTranslation(language)).append("\n");

    }
    translation.setText(b)
    val audioPlayBtn = dialogView.findViewById(R.id.play_audio_button) as ImageView
    // Each tap builds the URL from the word id and starts a new PlayAudio on the shared thread
    // pool; an AsyncTask can run only once, so a new task is needed for every tap.
    audioPlayBtn.setOnClickListener {
      var mp3Url = getWordMp3Url(word.id);
      var audioTask = PlayAudio();
      audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mp3Url)
    }

    builder.setView(dialogView)
    val dialog = builder.create();

    // A transparent window background leaves only the inflated layout's own drawing visible around
    // the content.
    val window: Window? = dialog.getWindow()
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    //cancel button click of custom layout
    closeButton.setOnClickListener {


      dialog.dismiss()
    }
    //display dialog
    dialog.show()
  }

  /**
   * Shows a dialog whose text comes from convertMarkDetails for the given mark string, with a
   * close button that dismisses it.
   */
  fun showWaqaf(activity: Activity, word: String) {

    val builder = AlertDialog.Builder(
        activity
    )
    val inflater: LayoutInflater = activity.getLayoutInflater()
    val dialogView = inflater.inflate(R.layout.dialog_waqaf, null)
    val closeButton: LinearLayout = dialogView.findViewById(R.id.button_close)
    val markDescView = dialogView.findViewById(R.id.maksud) as TextView
    markDescView.text = convertMarkDetails(word)
    builder.setView(dialogView)
    val dialog = builder.create();

    val window: Window? = dialog.getWindow()
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    //cancel button click of custom layout
    closeButton.setOnClickListener {
      dialog.dismiss()
    }
    //display dialog
    dialog.show()
  }

  /**
   * Does nothing when the activity is null or no view has focus; otherwise it hides the soft
   * keyboard using the focused view's window token.
   */
  fun hideKeyboard(activity: Activity?) {
    activity?.let {
      it.currentFocus?.let {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
      }
    }
  }

  /**
   * Short snackbar whose message text is set to white through the snackbar_text view. A given view
   * takes precedence over the activity's content root.
   */
  fun statusSnackbar(
      activity: Activity?,
      view: View?,
      message: String
  ) {
    activity?.let {
      val container = view ?: activity.findViewById<View>(android.R.id.content)
      Snackbar.make(container!!, message, Snackbar.LENGTH_SHORT).run {
        getView().findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        show()
      }
    }
  }

  /**
   * Long snackbar whose action opens the app's settings page, so the user can grant storage
   * access.
   */
  fun storagePermissionDeniedSnackbar(activity: Activity?, view: View?) {
    activity?.let {
      val container = view ?: activity.findViewById<View>(android.R.id.content)
      Snackbar.make(container!!, activity.getString(R.string.snackbar_permission_denied_message),
          Snackbar.LENGTH_LONG)
          .setAction(activity.getString(R.string.snackbar_permission_denied_action),
              object : View.OnClickListener {
                override fun onClick(v: View?) {
                  openPermissionsSettings(activity)
                }
              })
          .setActionTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
          .run {
            getView().findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
            show()
          }
    }
  }

  /**
   * Same steps as the storage variant, with the location message and the same action label.
   */
  fun locationPermissionDeniedSnackbar(activity: Activity?, view: View?) {
    activity?.let {
      val container = view ?: activity.findViewById<View>(android.R.id.content)
      Snackbar.make(container!!, activity.getString(R.string.snackbar_location_denied_message),
          Snackbar.LENGTH_LONG)
          .setAction(activity.getString(R.string.snackbar_permission_denied_action),
              object : View.OnClickListener {
                override fun onClick(v: View?) {
                  openPermissionsSettings(activity)
                }
              })
          .setActionTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
          .run {
            getView().findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
            show()
          }
    }
  }

  /**
   * Opens the system app-details screen for this package; the intent is addressed to this package
   * through a "package" URI.
   */
  fun openPermissionsSettings(activity: Activity?) {
    activity?.let {
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
          Uri.fromParts("package", activity.packageName, null))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      activity.startActivity(intent)
    }
  }


  /**
   * Overload that passes a null view, so the activity's content root is used.
   */
  fun showLoginSnackbar(context: Context?) {
    context?.let {
      showLoginSnackbar(context, null)
    }
  }

  /**
   * if view is null, use Activity's content view
   */
  fun showLoginSnackbar(context: Context?, view: View?) {
    context?.let {
      // The context must be an Activity; any other context makes this cast throw
      // ClassCastException.
      val activity = context as Activity
      val container = view ?: activity.findViewById<View>(android.R.id.content)
      Snackbar.make(container!!, context.getString(R.string.snackbar_log_in_message),
          Snackbar.LENGTH_LONG)
          .setAction(context.getString(R.string.snackbar_log_in_action),
              object : View.OnClickListener {
                override fun onClick(v: View?) {
                  // The action opens the login screen through LoginActivity.open with the same
                  // context.
                  LoginActivity.open(context)
                }
              })
          .setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
          .run {
            getView().findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
            show()
          }
    }
  }

  /**
   * selectableCount is the maximum number of items that can be picked from camera and gallery
   */
  fun openImagePicker(activity: Activity, selectableCount: Int,
      images: ArrayList<Image> = ArrayList<Image>()) {
    // A count of exactly 1 uses single-pick mode. Any other value, including 0 or a negative
    // number, goes to the multi-pick branch with that value as the limit. In both branches, the
    // given images are excluded from the selectable set.
    if (selectableCount == 1) {
      ImagePicker.create(activity)
          .returnMode(ReturnMode.ALL)
          .exclude(images)
          .theme(R.style.AppTheme_Matisse)
          .toolbarImageTitle(activity.getString(R.string.image_picker_toolbar_title))
          .toolbarDoneButtonText(activity.getString(R.string.image_picker_toolbar_action))
          .single() // single mode
          .start() // start image picker activity
    } else {
      ImagePicker.create(activity)
          .theme(R.style.AppTheme_Matisse)
          .exclude(images)
          .toolbarImageTitle(activity.getString(R.string.image_picker_toolbar_title))
          .toolbarDoneButtonText(activity.getString(R.string.image_picker_toolbar_action))
          .limit(selectableCount)
          .start()
    }
  }

  /**
   * Returns true only for a SUCCESS result; any other status code from Huawei Mobile Services
   * counts as unavailable.
   */
  fun isHmsAvailable(context: Context): Boolean {
    return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(
        context) == com.huawei.hms.api.ConnectionResult.SUCCESS
  }

  /**
   * Returns true only when Google Play services reports SUCCESS; any other result code counts as
   * unavailable.
   */
  fun isGmsAvailable(context: Context): Boolean {
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
        context) == ConnectionResult.SUCCESS;
  }


}
