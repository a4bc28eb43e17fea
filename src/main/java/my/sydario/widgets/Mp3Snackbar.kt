/*
 * Shows an audio player control bar as a Material bottom bar and drives it from the app-wide
 * shared MediaPlayer. `make` picks a host with findSuitableParent and inflates the layout.
 * `startPlaying` then wires the buttons on the view of the shared `snackbar` and starts a Handler
 * loop that refreshes the seek bar, time labels and icons through resetSeekBar every 100 ms.
 * Finally it shows the bar. The handler and runnable live in app-level statics, so each restart or
 * stop removes the earlier callback first.
 */
package my.sydario.widgets

import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import my.sydario.AppApplication as apps
import my.sydario.AppApplication.Companion.mediaPlayer
import my.sydario.AppApplication.Companion.snackbar
import my.sydario.R
import my.sydario.Utils.CurrentData as currentData
import my.sydario.events.AppEvents as events
import org.greenrobot.eventbus.EventBus

/**
 * The content view is passed both as the bar's view and as its ContentViewCallback, so
 * Mp3SnackbarView must implement that callback interface.
 */
class Mp3Snackbar(parent: ViewGroup, content: Mp3SnackbarView) :
    BaseTransientBottomBar<Mp3Snackbar>(parent, content, content) {

    init {
        val view: ViewGroup = this.view
        // Clears the default bar background and padding so the inflated layout draws edge to edge.
        getView().setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))
        getView().setPadding(0, 0, 0, 0)
    }

    companion object {
        fun make(view: View, duration: Int): Mp3Snackbar? {
            // A missing parent throws, while any inflation or cast failure below returns null, so
            // callers must handle both outcomes.
            val parent = view.findSuitableParent() ?: throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view."
            )

            try {
                val customView = LayoutInflater.from(view.context).inflate(
                    R.layout.layout_mp3_snackbar,
                    parent,
                    false
                ) as Mp3SnackbarView

                // The cast throws ClassCastException if the layout root is another type; the catch
                // logs it and the method falls through to null.
                return Mp3Snackbar(parent, customView).setDuration(duration)
            } catch (e: Exception) {
                Log.v("exception ", e.message.toString())
            }

            return null
        }

        private fun initializeSeekBar(seekBar: SeekBar, startTV: TextView, endTV: TextView, playButton: ImageView, repeatButton: ImageView) {
            // Without this removal the old runnable would keep reposting itself every 100 ms
            // alongside the new one.
            if (apps.handler != null)
                apps.handler?.removeCallbacks(apps.runnable)

            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread.
            apps.handler = Handler()
            apps.runnable = object : Runnable {
                override fun run() {
                    // Integer division stores whole seconds: 2750 ms becomes 2, then 2.0f.
                    currentData.playingTime = (mediaPlayer.currentPosition / 1000).toFloat()
                    resetSeekBar(seekBar, startTV, endTV, playButton, repeatButton)
                    // Reposting makes the loop endless until removeCallbacks is called with this
                    // same runnable reference.
                    apps.handler?.postDelayed(apps.runnable, 100)
                }
            }
            apps.handler?.postDelayed(apps.runnable, 1)
        }

        fun resetSeekBar(seekBar: SeekBar, startTV: TextView, endTV: TextView, playButton: ImageView, repeatButton: ImageView) {
            // Max and progress are both in milliseconds and are recomputed on every tick, so a
            // track change is picked up automatically.
            seekBar.max = mediaPlayer.duration
            seekBar.progress = mediaPlayer.currentPosition
            startTV.text = getTimeString(mediaPlayer.currentPosition.toLong())
            endTV.text = getTimeString(mediaPlayer.duration.toLong())
            if (mediaPlayer.isPlaying) playButton.setBackgroundResource(R.drawable.ic_pause)
            else playButton.setBackgroundResource(R.drawable.ic_play)

            if (mediaPlayer.isLooping) repeatButton.setBackgroundResource(R.drawable.ic_repeat_green)
            else repeatButton.setBackgroundResource(R.drawable.ic_repeat_grey)
        }

        private fun getTimeString(durationMillis: Long): String {
            val buf = StringBuffer()
            // Hours are dropped: 3725000 ms gives 3725000 % 3600000 = 125000, / 60000 = 2 minutes,
            // and 125000 % 60000 / 1000 = 5 seconds, shown as "02:05".
            val minutes = (durationMillis % (1000 * 60 * 60) / (1000 * 60)).toInt()
            val seconds = (durationMillis % (1000 * 60) / 1000).toInt()
            buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds))
            return buf.toString()
        }
    }

    fun startPlaying(status: String) {
        // Reads the shared `snackbar` rather than this instance and throws if it is null, so
        // `snackbar` must be assigned before this call.
        val showSnackbarView = snackbar!!.view
        val layout = showSnackbarView.findViewById<RelativeLayout>(R.id.control_layout)
        val text = showSnackbarView.findViewById<TextView>(R.id.text_message)
        val playButton = showSnackbarView.findViewById<ImageView>(R.id.button_play)
        val stopButton = showSnackbarView.findViewById<ImageView>(R.id.button_stop)
        val repeatButton = showSnackbarView.findViewById<ImageView>(R.id.button_repeat)
        val seekBar = showSnackbarView.findViewById<SeekBar>(R.id.seek_bar)
        val startTV = showSnackbarView.findViewById<TextView>(R.id.text_start)
        val endTV = showSnackbarView.findViewById<TextView>(R.id.text_end)
        val skipBackButton = showSnackbarView.findViewById<ImageView>(R.id.button_skip_back)
        val skipForwardButton = showSnackbarView.findViewById<ImageView>(R.id.button_skip_forward)
        val previousButton = showSnackbarView.findViewById<ImageView>(R.id.button_previous)
        val nextButton = showSnackbarView.findViewById<ImageView>(R.id.button_next)

        layout.visibility = View.GONE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(currentData.audioSpeed)

        // Any exception is swallowed, so the steps after a failing call are simply skipped.
        stopButton.setOnClickListener() {
            try {
                snackbar?.dismiss()
                mediaPlayer.pause()
                mediaPlayer.seekTo(0)
                if (apps.handler != null)
                    apps.handler?.removeCallbacks(apps.runnable)

                currentData.isPlaying = false
                // Other screens learn that playback stopped through this EventBus event.
                EventBus.getDefault().post(events.UpdateTajwidDisplay())
            } catch (e: Exception) {
            }
        }

        startTV.text = "00:00"
        endTV.text = getTimeString(mediaPlayer.duration.toLong())
        // The status text is indented by four spaces.
        text.text = " ".repeat(4) + status

        // The pause icon assumes playback is running; the first loop tick replaces it with the
        // player's real state.
        playButton.setBackgroundResource(R.drawable.ic_pause)
        playButton.setOnClickListener() {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                playButton.setBackgroundResource(R.drawable.ic_play)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // Speed is reapplied on resume so that a change to currentData.audioSpeed
                    // takes effect without restarting.
                    mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(currentData.audioSpeed)

                mediaPlayer.start()
                playButton.setBackgroundResource(R.drawable.ic_pause)
            }
        }

        repeatButton.setOnClickListener() {
            if (mediaPlayer.isLooping) {
                mediaPlayer.isLooping = false
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_grey)
            } else {
                mediaPlayer.isLooping = true
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_green)
            }
        }

        skipBackButton.setOnClickListener() {
            val currentPosition = mediaPlayer.currentPosition
            val skipTime = 5000
            // Moves back 5000 ms, for example from 12000 to 7000; resetSeekBar redraws at once
            // instead of waiting for the next tick.
            mediaPlayer.seekTo(currentPosition - skipTime)
            resetSeekBar(seekBar, startTV, endTV, playButton, repeatButton)
        }

        skipForwardButton.setOnClickListener() {
            val currentPosition = mediaPlayer.currentPosition
            val skipTime = 5000
            mediaPlayer.seekTo(currentPosition + skipTime)
            resetSeekBar(seekBar, startTV, endTV, playButton, repeatButton)
        }

        previousButton.setOnClickListener() {
            mediaPlayer.seekTo(0)
            resetSeekBar(seekBar, startTV, endTV, playButton, repeatButton)
        }

        nextButton.setOnClickListener() {
            // Seeking to the duration jumps to the end of the current track.
            mediaPlayer.seekTo(mediaPlayer.duration)
            resetSeekBar(seekBar, startTV, endTV, playButton, repeatButton)
        }

        // The loop starts before the bar is shown, so the first refresh runs about 1 ms after
        // posting.
        initializeSeekBar(seekBar, startTV, endTV, playButton, repeatButton)
        snackbar?.show()
    }

    fun stopPlaying() {
        // Only the refresh loop and the shared flag are changed here; the player itself is not
        // paused.
        if (apps.handler != null) apps.handler?.removeCallbacks(apps.runnable)
        currentData.isPlaying = false
        EventBus.getDefault().post(events.UpdateTajwidDisplay())
    }
}

// Walks up to a CoordinatorLayout or the content frame; otherwise returns the last FrameLayout seen.
fun View?.findSuitableParent(): ViewGroup? {
    // Because the walk goes upward and overwrites this each time, it ends up holding the outermost
    // FrameLayout that is not the content frame.
    var fallback: ViewGroup? = null
    var currentView = this
    do {
        if (currentView is CoordinatorLayout) {
            return currentView
        } else if (currentView is FrameLayout) {
            if (currentView.id == android.R.id.content) {
                return currentView
            } else {
                fallback = currentView
            }
        }

        if (currentView != null) {
            val parent: ViewParent? = currentView.parent
            // The walk stops when the parent is not a View, as at the window root; a null receiver
            // makes one pass and returns null.
            currentView = if (parent is View) parent else null
        }
    } while (currentView != null)

    return fallback
}
