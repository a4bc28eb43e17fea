package my.sydario.reading

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.settle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Sets the reader's current verse as the app does after a jump. */
fun goTo(verseId: Int) = CurrentData.updateVerse(AppApplication.globalDatabase.getVerse(verseId))

/** The intent an `open(activity)` call starts, made from a plain host activity. */
fun started(open: (Activity) -> Unit): Intent {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    open(host)
    return shadowOf(host).nextStartedActivity
}

/** Types [text] into a jump field as a person does: focus, type, wait out the 500 ms debounce. */
fun type(field: EditText, text: String) {
    field.requestFocus()
    field.setText(text)
    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
    settle()
}

/** Row [position] of a reader list, once bound. */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** The word-chip texts of a verse row, in reading order. */
fun View.chips(): List<TextView> {
    val box = findViewById<ViewGroup>(R.id.chips_box_layout)
    return (0 until box.childCount).mapNotNull { box.getChildAt(it).findViewById<TextView>(R.id.text) }
}

/** Colours of the ForegroundColorSpans on [text]. */
fun TextView.spanColors(): List<Int> =
    (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java).map { it.foregroundColor }

/** Like shot(), for a dialog's own window. */
fun shot(dialog: android.app.Dialog, name: String) {
    settle()
    val root = dialog.window!!.decorView
    val bitmap = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
    root.draw(android.graphics.Canvas(bitmap))
    java.io.File("target/screens/$name.png").also { it.parentFile!!.mkdirs() }
        .outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
}
