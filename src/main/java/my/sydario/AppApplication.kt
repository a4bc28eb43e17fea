package my.sydario

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler

import com.facebook.drawee.backends.pipeline.Fresco
import io.branch.referral.Branch

import my.sydario.widgets.Mp3Snackbar

/**
 * Holds the app-wide state shared by the screens: the current context, the one media player with
 * its snackbar and seek bar loop, and the database.
 */
class AppApplication : Application() {

    companion object {
        lateinit var context: Context

        lateinit var globalDatabase: MyDatabase

        var mediaPlayer = MediaPlayer()

        var snackbar: Mp3Snackbar? = null

        var currentMp3Url: String? = null

        var completionListener: MediaPlayer.OnCompletionListener? = null

        var handler: Handler? = null

        var runnable: Runnable? = null

        @JvmName("getContextValue")
        fun getContext(): Context = context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        globalDatabase = MyDatabase(this)
        Fresco.initialize(this)
        // MainActivity starts a Branch session on every start
        Branch.getAutoInstance(this)
    }
}
