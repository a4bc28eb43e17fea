/*
 * Each row of a list shows one surah's word-by-word audio, with a title, its word count and either
 * a download or a downloaded icon, plus delete and download actions. Download fetches a per-surah
 * zip into a temporary folder under public Music storage with ThinDownloadManager and shows
 * progress in a dialog that can't be dismissed by tapping outside it. A pool thread then unpacks
 * the zip into the words_audio folder. Deletion and a finished extraction update the remembered
 * holder and the surah's downloaded flag, and report this model to the parent adapter through
 * addDownloaded or removeDownloaded. When multiDownload is set, a finished extraction calls the
 * adapter's startDownloadAll again.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager
import java.io.File
import java.io.FileOutputStream
import java.text.StringCharacterIterator
import java.util.zip.ZipFile
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.adapters.ManageWordAudioStorageAdapter
import my.sydario.listeners.OnDeleteSurahAudio
import my.sydario.models.SurahAudio
import my.sydario.networking.SqlRepo

class SurahWordAudioViewModel(internal val activity: Activity, internal val surah: SurahAudio, private val parentAdapter: ManageWordAudioStorageAdapter): EpoxyModelWithHolder<SurahWordAudioViewModel.ViewHolder>(){

    /**
     * The holder from the most recent bind, or null before the first one. delete and extraction
     * finish asynchronously and update the icons of whatever row is bound at that moment.
     */
    var holder: ViewHolder? = null
    /**
     * Set by startMultiDownload and cleared by a direct download click. It is read only when an
     * extraction completes.
     */
    var multiDownload = false

    /**
     * The flag makes a finished extraction call parentAdapter.startDownloadAll(), so downloads chain
     * one surah after another.
     */
    fun startMultiDownload() {
        multiDownload = true
        // The remembered holder can be null here. The dialog and the download still run, and only
        // the icon updates in the callbacks are skipped.
        download(holder)
    }

    class ViewHolder : BaseEpoxyHolder() {
        val title by bind<TextView>(R.id.title)
        val description by bind<TextView>(R.id.description)
        val deleteButton by bind<ImageView>(R.id.delete_button)
        val downloadButton by bind<ImageView>(R.id.download_button)
        val downloadedButton by bind<ImageView>(R.id.downloaded_button)
    }

    /**
     * Sets the texts and click listeners, picks the icon from surah.downloaded, then stores the
     * holder for the async callbacks.
     */
    override fun bind(holder: ViewHolder) {
        // Set data
        holder.title.text = activity.getString(R.string.audio_title, surah.id, surah.nameDisplay)
        holder.description.text = activity.getString(R.string.audio_total_file, surah.wordCount)
        holder.deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.audio_dialog_delete_title))
                        .setMessage(activity.getString(R.string.audio_dialog_delete_description, surah.nameDisplay))
                        .setNegativeButton(activity.getString(R.string.general_button_cancel), null)
                        .setPositiveButton(activity.getString(R.string.general_button_delete),  object: DialogInterface.OnClickListener{
                            override fun onClick(di: DialogInterface?, i: Int) {
                                // Files are removed only after the positive button confirms the
                                // delete.
                                delete()
                            }
                        })
                        .show()
            }
        })
        holder.downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A single-row click must not chain into the adapter's download-all, so the flag
                // is cleared first.
                multiDownload = false
                download(holder)
            }
        })
        // Exactly one of the two icons is visible, following surah.downloaded.
        if (surah.downloaded) {
            holder.downloadButton.visibility = View.GONE
            holder.downloadedButton.visibility = View.VISIBLE
        } else {
            holder.downloadButton.visibility = View.VISIBLE
            holder.downloadedButton.visibility = View.GONE
        }
        this.holder = holder
    }

    /**
     * Shows a progress dialog that can't be cancelled and runs DeleteAudioFilesFromDisk on the
     * thread pool. Its arguments are the folder name, the surah's first word index and its word
     * count, all passed as strings.
     */
    internal fun delete() {
        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.delete_audio_progress, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialog.show()
        SqlRepo.DeleteAudioFilesFromDisk(object : OnDeleteSurahAudio{
            override fun onDeleted() {
                dialog.dismiss()
                holder?.downloadButton?.visibility = View.VISIBLE
                holder?.downloadedButton?.visibility = View.GONE
                // The guard calls addDownloaded only on a change from downloaded to not
                // downloaded. Deleting again only closes the dialog and resets the icons.
                if (surah.downloaded) {
                    parentAdapter.addDownloaded(this@SurahWordAudioViewModel)
                    surah.downloaded = false
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "words_audio", surah.wordStart.toString(), surah.wordCount.toString())
    }

    private fun download(holder: ViewHolder?) {
        // Stays true until the first progress callback, so the "downloading" message replaces
        // "loading" just once.
        var checkConnecting = true
        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.donwload_audio_progress, null)
        val byteText = dialogView.findViewById<TextView>(R.id.byte_text)
        val progressBar: ProgressBar = dialogView.findViewById(R.id.progress_bar)
        val messageText = dialogView.findViewById<TextView>(R.id.message_text)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel_button)
        messageText.text = activity.getString(R.string.general_loading)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialog.show()
        // For surah id 2 the URL is ASSETS_URL + "/raw_media/words_audio/2.zip", and fileName is
        // its last segment, "2.zip".
        var url: String = (Constants.ASSETS_URL + "/raw_media/words_audio/" + surah.id.toString()) + ".zip"
        val fileName = url.split("/").last()
        val tmpAudioDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/tmp_files")
        tmpAudioDir.mkdirs()
        // When joined to the Music directory in onDownloadComplete, this names the same file as
        // destinationUri.
        val outputSubPath = "sydarioMY/tmp_files/" + fileName
        val downloadUri = Uri.parse(url)
        val destinationUri = Uri.parse(tmpAudioDir.path + "/" + fileName)
        val downloadRequest = DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setDownloadContext(activity)
                .setStatusListener(object : DownloadStatusListenerV1 {
                    override fun onDownloadComplete(downloadRequest: DownloadRequest?) {
                        val tmpZipFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), outputSubPath)
                        // The archive is unpacked off the UI thread; extractFile hands its end back.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute { extractFile(tmpZipFile, holder, dialog, tmpAudioDir) }
                    }

                    // On failure the dialog stays open and shows the error code and message in
                    // red. Only the cancel button closes it.
                    override fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?) {
                        messageText.text = "[" + errorCode + "] " + errorMessage
                        messageText.setTextColor(activity.getResources().getColor(R.color.red))
                    }

                    override fun onProgress(downloadRequest: DownloadRequest, totalBytes: Long, downloadedBytes: Long, progress: Int) {
                        if (checkConnecting) {
                            messageText.text = activity.getString(R.string.general_downloading)
                            checkConnecting = false
                        }
                        byteText.text = humanReadableByteCountSI(downloadedBytes) + " / " + humanReadableByteCountSI(totalBytes)
                        progressBar.progress = progress
                        // Above 98 percent the message switches to "saving" while the last bytes
                        // arrive.
                        if (progress > 98) {
                            messageText.text = activity.getString(R.string.general_saving)
                        }
                    }
                })
        val downloadManager = ThinDownloadManager()
        downloadManager.add(downloadRequest)
        // Cancel closes the dialog and cancels this request. Nothing has been unpacked at that
        // point, so the surah's state is unchanged.
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                downloadRequest.cancel()
                ThinDownloadManager().cancelAll()
            }
        })
    }

    /**
     * Values under 1000 in magnitude print as whole bytes, for example "512 B". Otherwise each
     * division by 1000 moves the unit letter from k upward. For 1,234,567 one division gives 1234
     * and 'M', printed as "1.2 MB". For 5,000 there is no division and the result is "5.0 kB". The
     * 999950 threshold moves values that would round to "1000.0" up one unit: 999,999 becomes 999
     * with 'M', printed as "1.0 MB".
     */
    fun humanReadableByteCountSI(bytes: Long): String {
        var bytes = bytes
        if (-1000 < bytes && bytes < 1000) {
            return "$bytes B"
        }
        val ci = StringCharacterIterator("kMGTPE")
        while (bytes <= -999950 || bytes >= 999950) {
            bytes /= 1000
            ci.next()
        }
        return java.lang.String.format("%.1f %cB", bytes / 1000.0, ci.current())
    }

    /**
     * Runs on a pool thread. It writes every zip entry into sydarioMY/words_audio and switches to
     * the UI thread only when the last expected file has been written.
     */
    private fun extractFile(zipFile: File, holder: ViewHolder?, dialog: AlertDialog, parent: File) {
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        val audioDir = File(downloadDir, "sydarioMY/words_audio")
        if (!audioDir.exists()) {
            audioDir.mkdirs()
        }
        val zip = ZipFile(zipFile.path)
        zip.use {
            // Only entries that are actually written are counted. If any entry is skipped, count
            // may never reach wordCount, and the dialog then stays open.
            var count = 0
            for (entry in zip.entries()) {
                val outFile = File(downloadDir, "sydarioMY/words_audio/" + entry.name)
                // Skip entries whose name would place them outside the audio directory
                if (!outFile.canonicalPath.startsWith(audioDir.canonicalPath + File.separator)) continue
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(outFile).use { output ->
                        input.copyTo(output)
                        count += 1
                        // Updated after each file from this worker thread, so downloadedCount
                        // rises while extraction is in progress.
                        surah.downloadedCount = count
                        // Completion requires exactly wordCount written entries. Cleanup, the UI
                        // switch and chaining run only when that number is reached, back on the UI
                        // thread.
                        if (count == surah.wordCount) {
                            activity.runOnUiThread {
                                // Removes the zip first. The folder delete that follows succeeds
                                // only if the tmp folder is then empty.
                                zipFile.delete()
                                parent.delete()
                                dialog.dismiss()
                                holder?.downloadButton?.visibility = View.GONE
                                holder?.downloadedButton?.visibility = View.VISIBLE
                                surah.downloaded = true
                                val msg = activity.getString(R.string.audio_success_download, surah.id, surah.nameDisplay)
                                Utils.statusSnackbar(activity, null, msg)
                                if (multiDownload) {
                                    // Reports this model to the adapter through removeDownloaded
                                    // before calling startDownloadAll.
                                    parentAdapter.removeDownloaded(this)
                                    parentAdapter.startDownloadAll()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_download_words_audio
    }

    /**
     * Each row takes the full width of the grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
}
