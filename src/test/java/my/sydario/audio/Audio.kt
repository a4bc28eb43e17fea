package my.sydario.audio

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Environment
import android.view.View
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.screens.MainActivity
import my.sydario.screens.main.settings.SettingsFragment
import my.sydario.settle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * ShadowMediaPlayer plus the playback speed it leaves out (Mp3Snackbar reads and sets it), and,
 * like a real player, no duration (0) rather than a failure before a source is set (the player bar's
 * seek loop still runs after Utils.stopPlaying has put a new player in place).
 */
@Implements(MediaPlayer::class)
class SpeedMediaPlayer : ShadowMediaPlayer() {
    private var params = PlaybackParams()

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
    }

    @Implementation
    override fun getDuration(): Int = if (dataSource == null) 0 else super.getDuration()

    /** Fails as a network error would while [failingPrepares] is above 0, leaving the source set. */
    @Implementation
    override fun prepare() {
        if (failingPrepares-- > 0) throw java.io.IOException("unreachable")
        super.prepare()
    }

    companion object {
        var failingPrepares = 0
    }
}

/** Every source plays 20 s, prepared at once. */
fun mediaOf20Seconds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(20000, 0) }

/** What the app's one player was given to play. */
fun playing(): DataSource = (shadowOf(AppApplication.mediaPlayer) as ShadowMediaPlayer).dataSource

fun source(path: String): DataSource = DataSource.toDataSource(path)

/** A file under the app's Music folder. */
fun music(path: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/$path")

fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

/** MainActivity (the completion listener) on its settings page. */
fun settingsOf(main: MainActivity): View {
    main.findViewById<View>(R.id.navigation_settings).performClick()
    settle()
    return main.fragmentManager.fragments.filterIsInstance<SettingsFragment>().single().view!!
}

fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup().visible()

/** Taps [which] of the latest android.app.AlertDialog. */
fun answerDialog(which: Int = DialogInterface.BUTTON_POSITIVE) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    settle()
}
