package my.sydario

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper while the app's background work (AsyncTask, Retrofit) comes back. */
fun settle(rounds: Int = 20) {
    for (i in 0 until rounds) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the main looper until [done] holds, for at most [seconds]; returns whether it held. */
fun await(seconds: Int = 10, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        settle(2)
        if (done()) return true
    }
    return done()
}

/** Every text that [view] and its children show. */
fun texts(view: android.view.View): List<String> =
    if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else listOfNotNull((view as? android.widget.TextView)?.text?.toString())

/** Writes what [activity] shows to target/screens/[name].png (tests using it run in NATIVE graphics mode). */
fun shot(activity: Activity, name: String) {
    settle()
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile!!.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screen written: ${file.absolutePath}")
}
