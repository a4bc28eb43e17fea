package my.sydario.account

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyController
import my.sydario.Utils.HafizSettings
import my.sydario.models.Hafiz
import my.sydario.models.Note
import my.sydario.networking.api.HafizAPI
import my.sydario.settle
import my.sydario.standIn
import my.sydario.viewmodels.NoteViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** A user name no other test of the run has taken. */
fun newName() = "u" + UUID.randomUUID().toString().replace("-", "").take(10)

/** Registers a new user through HafizAPI and signs the app in as it, as LoginActivity does; returns its token. */
fun signUp(): String {
    val name = newName()
    val body = HafizAPI.register(name, "$name@example.com", "secret12").execute().body()!!
    signIn(body.token, Hafiz(body.hafizResponse))
    return body.token
}

/**
 * Runs [block] while the server stand-in fails the API calls under [path]: [status] with a
 * gateway's HTML page, or 0 for a connection dropped unanswered.
 */
fun <T> failing(path: String, status: Int = 502, block: () -> T): T {
    standIn("PUT", "fail/", "path=$path&status=$status")
    try {
        return block()
    } finally {
        standIn("PUT", "fail/", "path=")
    }
}

fun signIn(token: String, hafiz: Hafiz) {
    HafizSettings.hafizToken = token
    HafizSettings.updateHafiz(hafiz)
}

/** A plain screen to start the job's screen from. */
fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** The activity that [from] just started. */
fun <T : Activity> opened(type: Class<T>, from: Activity): T =
    Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

/** The notes an Epoxy controller lists now. */
fun EpoxyController.notes(): List<Note> = adapter.copyOfModels.filterIsInstance<NoteViewModel>().map { it.note }

/** The texts that the rows of a list show in their views [id]. */
fun RecyclerView.texts(id: Int): List<String> = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

/** A small picture file, as a phone's gallery would hold. */
fun smallImage(): File {
    val file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().cacheDir)
    val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.rgb(46, 125, 50))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Answers the image picker that [activity] opened with the picked [files]. */
fun answerPicker(activity: Activity, vararg files: File) {
    val request = shadowOf(activity).nextStartedActivityForResult
    val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
    files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    settle(2)
}

/** Taps the item titled [title] of the popup menu that is showing. */
fun choosePopupItem(title: String) {
    settle(2)
    val global = Class.forName("android.view.WindowManagerGlobal")
    val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
    val list = (roots.last() as View).find(ListView::class.java)!!
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
    list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
    settle(2)
}

fun <T : View> View.find(type: Class<T>): T? =
    if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }
