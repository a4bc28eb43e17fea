/*
 * Lets the user pick each custom theme colour and previews the result on one verse before leaving.
 * All colours live in shared CurrentData fields. Swatch taps and preset buttons write those
 * fields, and CurrentData.changeCustomTheme() runs before each GetVerseForDisplay fetch of
 * CurrentData.verseId, whose onFetched callback repaints the preview and the swatches. A colour
 * picked in the dialog is applied to its preview view at once in onColorSelected, except the verse
 * colour, which goes through a new fetch. Save, back and the toolbar home button all end in
 * updateColor, which posts AppEvents.UpdateCustomTheme and closes the screen.
 */
package my.sydario.screens.main.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import kotlinx.android.synthetic.main.activity_edit_theme.*
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import org.greenrobot.eventbus.EventBus

/**
 * Serves both as the colour picker's result listener and as the OnFetchVerse callback for its own
 * fetches, so dialog results and loaded verses both come back to this instance.
 */
class EditThemeActivity : AppCompatActivity(), ColorPickerDialogListener, OnFetchVerse {
    /**
     * Key from ColorType naming the colour the open picker edits; onColorSelected reads it because
     * the dialog id is not used to tell pickers apart. It is kept across a recreation, as the
     * open picker is.
     */
    private var editingColor = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_theme)
        // Uses the same key as onSaveInstanceState. On a fresh start no ColorType key is set, so a
        // stray onColorSelected changes no field and only refreshes the swatches.
        editingColor = savedInstanceState?.getString("editing_color") ?: ""

        val toolbar = supportActionBar
        toolbar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.title = getString(R.string.theme_edit_toolbar_title)

        // Both verse previews share one typeface loaded from the app's assets, and createFromAsset
        // throws if the font file is absent.
        val face = Typeface.createFromAsset(assets, "fonts/me_quran.ttf")
        verseText.typeface = face
        verseText2.typeface = face

        // Every fetch in this class comes right after changeCustomTheme(). The preview views keep
        // their layout look until onFetched first runs.
        CurrentData.changeCustomTheme()
        SqlRepo.GetVerseForDisplay(this, this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)

        // Each swatch opens the picker for one ColorType. For example, tapping color3 stores PAGE
        // and seeds the dialog with backgroundPageColorCustom; the chosen value then lands in
        // onColorSelected's PAGE branch, which recolours verseBackground and the color3 swatch.
        color1.setOnClickListener {
            openColorPicker(ColorType.HEADER)
        }
        color2.setOnClickListener {
            openColorPicker(ColorType.HEADER_TITLE)
        }
        color3.setOnClickListener {
            openColorPicker(ColorType.PAGE)
        }
        color4.setOnClickListener {
            openColorPicker(ColorType.VERSE)
        }
        color5.setOnClickListener {
            openColorPicker(ColorType.MAKSUD)
        }
        color7.setOnClickListener {
            openColorPicker(ColorType.LINE)
        }

        // Presets run only after the user confirms. The negative button just closes the dialog and
        // leaves CurrentData untouched.
        themeBlack.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.theme_dialog_dark_description))
                .setNegativeButton(getString(R.string.general_button_no)) { _, _ ->

                }
                .setPositiveButton(getString(R.string.general_button_apply)) { _, _ ->
                    resetToDark()
                }
                .create()
                .show()
        }
        themeLight.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.theme_dialog_bright_description))
                .setNegativeButton(getString(R.string.general_button_no)) { _, _ ->

                }
                .setPositiveButton(getString(R.string.general_button_apply)) { _, _ ->
                    resetToLight()
                }
                .create()
                .show()
        }
        themeDefault.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.theme_dialog_default_description))
                .setNegativeButton(getString(R.string.general_button_no)) { _, _ ->

                }
                .setPositiveButton(getString(R.string.general_button_apply)) { _, _ ->
                    resetToDefault()
                }
                .create()
                .show()
        }

        // Saving uses the same updateColor as back and home navigation, so all three leave the
        // edited colours in CurrentData and post the theme event.
        saveButton.setOnClickListener {
            updateColor()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps editingColor so that a picker restored after recreation still writes to the field
        // it was opened for.
        outState.putString("editing_color", editingColor)
    }

    /**
     * Like save and home, back navigation ends in updateColor, so leaving the screen this way
     * still posts the theme event.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        updateColor()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow is handled here instead of by default up navigation, so it also goes
            // through updateColor. Other items fall back to the framework.
            android.R.id.home -> {
                updateColor()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each preset overwrites all seven custom colours from colour resources, then rebuilds the
     * theme and refetches the verse so that onFetched repaints every preview view and swatch.
     * Dark, light and default differ only in the resources they pick, and the meaning colour is
     * text_gray in all three.
     */
    fun resetToDark() {
        CurrentData.backgroundPageColorCustom = AppApplication.context.resources.getColor(R.color.blackPage)
        CurrentData.backgroundPageHeaderColorCustom = AppApplication.context.resources.getColor(R.color.blackHeader)
        CurrentData.toolbarItemColorCustom = AppApplication.context.resources.getColor(R.color.white)
        CurrentData.fontVerseColorCustom = AppApplication.context.resources.getColor(R.color.white)
        CurrentData.fontMaksudColorCustom = AppApplication.context.resources.getColor(R.color.white)
        CurrentData.fontMeanColorCustom = AppApplication.context.resources.getColor(R.color.text_gray)
        CurrentData.lineSeparatorColorCustom = AppApplication.context.resources.getColor(R.color.white)
        CurrentData.changeCustomTheme()
        SqlRepo.GetVerseForDisplay(this, this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
    }
    fun resetToLight() {
        CurrentData.backgroundPageColorCustom = AppApplication.context.resources.getColor(R.color.white)
        CurrentData.backgroundPageHeaderColorCustom = AppApplication.context.resources.getColor(R.color.white)
        CurrentData.toolbarItemColorCustom = AppApplication.context.resources.getColor(R.color.text_black)
        CurrentData.fontVerseColorCustom = AppApplication.context.resources.getColor(R.color.text_black)
        CurrentData.fontMaksudColorCustom = AppApplication.context.resources.getColor(R.color.text_black)
        CurrentData.fontMeanColorCustom = AppApplication.context.resources.getColor(R.color.text_gray)
        CurrentData.lineSeparatorColorCustom = AppApplication.context.resources.getColor(R.color.text_gray)
        CurrentData.changeCustomTheme()
        SqlRepo.GetVerseForDisplay(this, this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
    }
    fun resetToDefault() {
        CurrentData.backgroundPageColorCustom = AppApplication.context.resources.getColor(R.color.colorPage)
        CurrentData.backgroundPageHeaderColorCustom = AppApplication.context.resources.getColor(R.color.colorPageHeader)
        CurrentData.toolbarItemColorCustom = AppApplication.context.resources.getColor(R.color.text_black)
        CurrentData.fontVerseColorCustom = AppApplication.context.resources.getColor(R.color.text_black)
        CurrentData.fontMaksudColorCustom = AppApplication.context.resources.getColor(R.color.text_black)
        CurrentData.fontMeanColorCustom = AppApplication.context.resources.getColor(R.color.text_gray)
        CurrentData.lineSeparatorColorCustom = AppApplication.context.resources.getColor(R.color.text_gray)
        CurrentData.changeCustomTheme()
        SqlRepo.GetVerseForDisplay(this, this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
    }

    /**
     * Each custom colour is assigned its current value and changeCustomTheme() runs once more. The
     * event is posted after that, so subscribers handling UpdateCustomTheme find CurrentData
     * already holding the final colours; finish() comes last.
     */
    private fun updateColor() {
        CurrentData.backgroundPageHeaderColorCustom = CurrentData.backgroundPageHeaderColorCustom
        CurrentData.toolbarItemColorCustom = CurrentData.toolbarItemColorCustom
        CurrentData.backgroundPageColorCustom = CurrentData.backgroundPageColorCustom
        CurrentData.fontVerseColorCustom = CurrentData.fontVerseColorCustom
        CurrentData.fontMaksudColorCustom = CurrentData.fontMaksudColorCustom
        CurrentData.fontMeanColorCustom = CurrentData.fontMeanColorCustom
        CurrentData.lineSeparatorColorCustom = CurrentData.lineSeparatorColorCustom
        CurrentData.changeCustomTheme()

        EventBus.getDefault().post(AppEvents.UpdateCustomTheme())

        finish()
    }

    /**
     * Paints the preview from CurrentData. The result supplies only the verse spannable, number
     * and translation. The verse text gets no explicit colour here, so it shows whatever the
     * spannable carries. Only the first copy gets its background and separator set, and the
     * swatches are refreshed so that presets show in them too.
     */
    override fun onFetched(result: Verse) {
        toolbar.setBackgroundColor(CurrentData.backgroundPageHeaderColorCustom)
        toolbarTitle.setTextColor(CurrentData.toolbarItemColorCustom)

        verseBackground.setBackgroundColor(CurrentData.backgroundPageColorCustom)
        verseText.setText(result.spannable, TextView.BufferType.SPANNABLE)
        // Formatted as number, dot, space and translation; for example, number 5 gives "5. "
        // followed by the translation text.
        verseMaksud.text = "${result.number}. ${result.translation}"
        verseMaksud.setTextColor(CurrentData.fontMaksudColorCustom)
        lineSeparator.setBackgroundColor(CurrentData.lineSeparatorColorCustom)

        verseText2.setText(result.spannable, TextView.BufferType.SPANNABLE)
        verseMaksud2.text = "${result.number}. ${result.translation}"
        verseMaksud2.setTextColor(CurrentData.fontMaksudColorCustom)

        color1.setColorFilter(CurrentData.backgroundPageHeaderColorCustom)
        color2.setColorFilter(CurrentData.toolbarItemColorCustom)
        color3.setColorFilter(CurrentData.backgroundPageColorCustom)
        color4.setColorFilter(CurrentData.fontVerseColorCustom)
        color5.setColorFilter(CurrentData.fontMaksudColorCustom)
        color7.setColorFilter(CurrentData.lineSeparatorColorCustom)
    }

    private fun openColorPicker(colorType: String) {
        // Set before the dialog opens, since the result arrives later with no other record of its
        // target.
        this.editingColor = colorType

        // Picks the picker's starting colour. A key that matches no branch keeps the header colour
        // seeded here.
        var color = CurrentData.backgroundPageHeaderColorCustom
        if (editingColor == ColorType.HEADER) {
            color = CurrentData.backgroundPageHeaderColorCustom
        } else if (editingColor == ColorType.HEADER_TITLE) {
            color = CurrentData.toolbarItemColorCustom
        } else if (editingColor == ColorType.PAGE) {
            color = CurrentData.backgroundPageColorCustom
        } else if (editingColor == ColorType.VERSE) {
            color = CurrentData.fontVerseColorCustom
        } else if (editingColor == ColorType.MAKSUD) {
            color = CurrentData.fontMaksudColorCustom
        } else if (editingColor == ColorType.MEAN) {
            color = CurrentData.fontMeanColorCustom
        } else if (editingColor == ColorType.LINE) {
            color = CurrentData.lineSeparatorColorCustom
        }

        // No dialog id is set on the builder, and show(this) attaches the dialog to this activity,
        // which receives the result through ColorPickerDialogListener.
        ColorPickerDialog.newBuilder()
            .setDialogTitle(R.string.color_picker_dialog_title)
            .setCustomButtonText(R.string.color_picker_custom)
            .setSelectedButtonText(R.string.color_picker_select)
            .setPresetsButtonText(R.string.color_picker_preset)
            .setColor(color)
            .show(this)
    }

    /**
     * Writes the picked colour into the field for the current key and recolours just the preview
     * views that this field drives. The MEAN branch only stores the value, because onFetched
     * paints nothing with it.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        if (editingColor == ColorType.HEADER) {
            CurrentData.backgroundPageHeaderColorCustom = color
            toolbar.setBackgroundColor(CurrentData.backgroundPageHeaderColorCustom)
        } else if (editingColor == ColorType.HEADER_TITLE) {
            CurrentData.toolbarItemColorCustom = color
            toolbarTitle.setTextColor(CurrentData.toolbarItemColorCustom)
        } else if (editingColor == ColorType.PAGE) {
            CurrentData.backgroundPageColorCustom = color
            verseBackground.setBackgroundColor(CurrentData.backgroundPageColorCustom)
        } else if (editingColor == ColorType.VERSE) {
            // The verse colour is not set on a view here, because verseText displays the fetched
            // spannable. Instead the theme is rebuilt and the verse refetched, and onFetched then
            // repaints everything.
            CurrentData.fontVerseColorCustom = color
            CurrentData.changeCustomTheme()
            SqlRepo.GetVerseForDisplay(this, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CurrentData.verseId)
        } else if (editingColor == ColorType.MAKSUD) {
            CurrentData.fontMaksudColorCustom = color
            verseMaksud.setTextColor(CurrentData.fontMaksudColorCustom)
            verseMaksud2.setTextColor(CurrentData.fontMaksudColorCustom)
        } else if (editingColor == ColorType.MEAN) {
            CurrentData.fontMeanColorCustom = color
        } else if (editingColor == ColorType.LINE) {
            CurrentData.lineSeparatorColorCustom = color
            lineSeparator.setBackgroundColor(CurrentData.lineSeparatorColorCustom)
        }

        // Runs for every branch, including VERSE, whose later onFetched repaints the swatches
        // again.
        color1.setColorFilter(CurrentData.backgroundPageHeaderColorCustom)
        color2.setColorFilter(CurrentData.toolbarItemColorCustom)
        color3.setColorFilter(CurrentData.backgroundPageColorCustom)
        color4.setColorFilter(CurrentData.fontVerseColorCustom)
        color5.setColorFilter(CurrentData.fontMaksudColorCustom)
        color7.setColorFilter(CurrentData.lineSeparatorColorCustom)
    }
    /**
     * Closing the picker without choosing leaves editingColor as it was, and the next
     * openColorPicker overwrites it.
     */
    override fun onDialogDismissed(dialogId: Int) {

    }

    // Keys telling which colour the picker is currently editing
    object ColorType {
        /**
         * Values only need to be distinct, because the if-chains take the first key equal to
         * editingColor and the same strings round-trip through saved instance state.
         */
        val HEADER = "color_header"
        val HEADER_TITLE = "color_header_title"
        val PAGE = "color_page"
        val VERSE = "color_vese"
        val MAKSUD = "color_maksud"
        val MEAN = "color_mean"
        val LINE = "color_line"
    }

    companion object {
        /**
         * Starts the screen with no extras, since everything it edits and previews comes from
         * CurrentData.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, EditThemeActivity::class.java))
        }
    }
}
