/*
 * An AsyncTask that turns an audio url into a playable source and starts it on the app-wide
 * MediaPlayer kept in AppApplication. onPreExecute can switch the snackbar into a download state
 * whose stop button cancels the task. doInBackground then streams the url, plays a cached copy
 * under Music/sydarioMY/<type>/, or queues a download, and onPostExecute starts the player and
 * shows a title. When a queued download finishes, a new PlayAudio runs for the same url and finds
 * the cached file. AppApplication.currentMp3Url tracks which source the shared player holds across
 * tasks, and the result "downloading" marks a queued download rather than a playable url.
 */
package my.sydario.Utils

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager

import java.io.File

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.events.AppEvents

import org.greenrobot.eventbus.EventBus

/**
 * showLoading drives the snackbar setup. doNotContinue stops verse audio from getting the
 * completion listener. redownload always queues a download and, once it is done, only dismisses
 * the snackbar instead of playing.
 */
class PlayAudio(private val showLoading: Boolean = false, private val doNotContinue: Boolean = false, private val redownload: Boolean = false) : AsyncTask<String, String, String>() {

    companion object {
        // One manager takes every download, so its dispatcher threads are made once.
        private val downloadManager = ThinDownloadManager()
    }

    override fun onPreExecute() {
        if (showLoading) {
            AppApplication.snackbar?.stopPlaying()
            // With showLoading set, AppApplication.snackbar must be non-null here, or the !!
            // throws.
            val snackbarLayout = AppApplication.snackbar!!.view
            val messageTextView = snackbarLayout.findViewById<TextView>(R.id.text_message)
            val startTextView = snackbarLayout.findViewById<TextView>(R.id.text_start)
            val endTextView = snackbarLayout.findViewById<TextView>(R.id.text_end)
            val seekBarAudio = snackbarLayout.findViewById<SeekBar>(R.id.seek_bar)
            val stopLayout = snackbarLayout.findViewById<RelativeLayout>(R.id.control_layout)
            val buttonStop = snackbarLayout.findViewById<ImageView>(R.id.button_stop)

            stopLayout.visibility = View.VISIBLE
            // Setting any click listener makes the layout clickable, so taps on it are consumed
            // there.
            stopLayout.setOnClickListener { }
            buttonStop.setOnClickListener {
                AppApplication.snackbar?.dismiss()
                // doInBackground checks isCancelled only once, before choosing an action, so a
                // later cancel does not stop a prepare or a queued download.
                this@PlayAudio.cancel(true)
            }

            seekBarAudio.progress = 0
            startTextView.text = ""
            endTextView.text = ""
            messageTextView.text = AppApplication.context.getString(R.string.snackbar_audio_download)
            AppApplication.snackbar?.show()
        }
    }

    /**
     * Returns url when it is already loaded or was prepared now, and "" on any failure. For a
     * different url the old player is stopped, released and replaced before the new source is set. Verse
     * (unless doNotContinue) and mathurats audio get the completion listener.
     */
    fun playUrl(url: String): String {
        try {
            // First use: the player has no source yet. If the url equals currentMp3Url, nothing is
            // reset and the url is returned as is.
            if (AppApplication.currentMp3Url == null) {
                // For example, ".../verses_audio/001001-x.mp3" with doNotContinue false gets the
                // listener. Words audio never does.
                if (url.isValid() && url.contains("verses_audio") && !doNotContinue) {
                    AppApplication.mediaPlayer.setOnCompletionListener(AppApplication.completionListener)
                } else if (url.isValid() && url.contains("mathurats_audio")) {
                    AppApplication.mediaPlayer.setOnCompletionListener(AppApplication.completionListener)
                }
                AppApplication.mediaPlayer.setDataSource(url)
                // prepare() blocks until the source is ready, which is why this runs from
                // doInBackground.
                AppApplication.mediaPlayer.prepare()
                AppApplication.currentMp3Url = url
            } else if (AppApplication.currentMp3Url != url) {
                // A released player cannot be reused, so a new MediaPlayer is made. The completion
                // listener must then be set again on that new instance.
                AppApplication.mediaPlayer.stop()
                AppApplication.mediaPlayer.release()
                AppApplication.mediaPlayer = MediaPlayer()
                if (url.isValid() && url.contains("verses_audio") && !doNotContinue) {
                    AppApplication.mediaPlayer.setOnCompletionListener(AppApplication.completionListener)
                } else if (url.isValid() && url.contains("mathurats_audio")) {
                    AppApplication.mediaPlayer.setOnCompletionListener(AppApplication.completionListener)
                }
                AppApplication.mediaPlayer.setDataSource(url)
                AppApplication.mediaPlayer.prepare()
                AppApplication.currentMp3Url = url
            }

            return url
        } catch (e: Exception) {
            // A failed source leaves the player unable to take another, so it goes back to idle and
            // the next call sets its source afresh.
            AppApplication.mediaPlayer.reset()
            AppApplication.currentMp3Url = null
            return ""
        }

    }

    override fun doInBackground(vararg params: String): String {
        val fileUrl = params[0]
        // For example, ".../001001-abc.mp3" gives last segment "001001-abc.mp3", then "001001",
        // then "001001.mp3". A segment with no "-" keeps its whole text before ".mp3" is added.
        val fileName = fileUrl.split("/").last().split("-")[0] + ".mp3"
        val uri = Uri.parse(fileUrl)
        var type: String
        if (fileUrl.isValid() && fileUrl.contains("verses_audio")) {
            // The reciter is part of the folder name, so the same file name from different
            // reciters is stored apart.
            type = "verses_audio" + CurrentData.playingQari
        } else if (fileUrl.isValid() && fileUrl.contains("mathurats_audio")) {
            type = "mathurats_audio"
        } else {
            type = "words_audio"
        }
        // This folder plus fileName matches `path` below, so the existence check finds what an
        // earlier download wrote.
        val downloadTo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/" + type)
        val path = "sydarioMY/$type/$fileName"
        // Creates the folder before any download writes into it. The result is ignored when the
        // folder already exists.
        downloadTo.mkdirs()
        val destinationUri = Uri.parse(downloadTo.path + "/" + fileName)
        // Built on every run, but queued only in the download branches.
        val downloadRequest = DownloadRequest(uri)
                .setDestinationURI(destinationUri).setDownloadContext(AppApplication.context)
                .setStatusListener(object : DownloadStatusListenerV1 {
                    override fun onDownloadComplete(downloadRequest: DownloadRequest?) {
                        if (redownload) {
                            AppApplication.snackbar?.dismiss()
                        } else {
                            // Runs with default flags, so doNotContinue and showLoading are not
                            // carried over. The new task finds the cached file and plays it.
                            PlayAudio().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl)
                        }

                    }

                    override fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?) {
                        Utils.stopPlaying()
                    }

                    override fun onProgress(downloadRequest: DownloadRequest, totalBytes: Long, downloadedBytes: Long, progress: Int) {
                    }
                })
        if (isCancelled) {
            return ""
        }
        // When neither storage permission is granted, the remote url is streamed and no file is
        // touched.
        return if (ContextCompat.checkSelfPermission(AppApplication.context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppApplication.context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            playUrl(fileUrl)
        } else {
            if (redownload) {
                downloadManager.add(downloadRequest)
                "downloading"
            } else {
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), path)
                if (file.exists()) {
                    playUrl(file.path)
                } else if (CurrentData.saveFileOnDevice) {
                    downloadManager.add(downloadRequest)
                    "downloading"
                } else {
                    playUrl(fileUrl)
                }
            }
        }
    }

    /**
     * "" (failure or cancellation) dismisses the snackbar. "downloading" leaves it showing until
     * the follow-up task runs. A player that is already playing is not restarted.
     */
    override fun onPostExecute(fileUrl: String) {
        if (fileUrl.isValid()) {
            if (fileUrl == "downloading") {

            } else {
                if (AppApplication.mediaPlayer.isPlaying) {

                } else {
                    AppApplication.mediaPlayer.start()

                    var title: String? = ""

                    if (fileUrl.contains("verses_audio")) {
                        try {
                            // Looks up the verse for CurrentData.playingSurah and titles it with
                            // its surah's display name and verse number. Any exception here is
                            // swallowed, so playback continues but the title, isPlaying and the
                            // tajwid refresh are skipped.
                            val verse = AppApplication.globalDatabase.getVerse(CurrentData.playingSurah)
                            val surah = verse.surah
                            title = if (surah != null) surah.nameDisplay else null
                            title += ": " + verse.number

                            Utils.showPlaying(title!!)

                            CurrentData.isPlaying = true

                            // Subscribers use this event to redraw the tajwid display for the
                            // verse now playing.
                            EventBus.getDefault().post(AppEvents.UpdateTajwidDisplay())
                        } catch (e: Exception) {
                        }
                    } else if (fileUrl.contains("mathurats_audio")) {
                        // Mathurats audio shows a fixed title, while words audio just dismisses
                        // the snackbar.
                        title = "Ustad Hanan Attaki"
                        Utils.showPlaying(title)
                    } else {
                        AppApplication.snackbar?.dismiss()
                    }
                }
            }
        } else {
            AppApplication.snackbar?.dismiss()
        }
    }
}
