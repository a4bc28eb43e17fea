/*
 * Epoxy list row for one surah's audio. It shows the surah's title and verse count and lets the
 * user download or delete that surah's verse files. A download fetches a per-surah zip into a
 * temporary folder under the public Music directory and reports progress in a non-cancelable
 * dialog. The archive is then unpacked on a background thread into the reciter's folder, and the
 * code switches back to the UI thread to clean up and show the row as downloaded. Deleting hands
 * the folder and verse range to SqlRepo.DeleteAudioFilesFromDisk and switches the row back when
 * that reports completion. The last bound holder is kept in a field so these callbacks, and
 * startMultiDownload called from the parent adapter, update the views, while the multiDownload
 * flag decides whether a finished download asks the adapter for the next one.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.app.AlertDialog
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
import my.sydario.Utils.CurrentData
import my.sydario.Utils.Utils
import my.sydario.Utils.isValid
import my.sydario.adapters.ManageAudioStorageAdapter
import my.sydario.listeners.OnDeleteSurahAudio
import my.sydario.models.SurahAudio
import my.sydario.networking.SqlRepo

class SurahAudioViewModel(
    private val activity: Activity,
    private val surah: SurahAudio,
    private val parentAdapter: ManageAudioStorageAdapter
): EpoxyModelWithHolder<SurahAudioViewModel.ViewHolder>() {
    /**
     * Last holder passed to bind, or null if the row has never been bound, which is why every use
     * goes through safe calls.
     */
    var holder: ViewHolder? = null
    /**
     * True only for a download started through startMultiDownload; the row's own download button
     * resets it to false, so a manual download never calls the adapter's startDownloadAll.
     */
    var multiDownload: Boolean = false
    var qariPath: String
    // The audio folder of the same reciter, "verses_audio" with no suffix for the default one.
    private val qariFolder = "verses_audio${CurrentData.playingQari}"

    /**
     * Reciter segment of the download URL: CurrentData.playingQari when isValid accepts it,
     * otherwise "alafasy". It is read once here, so later changes to the playing reciter do not
     * change this row's download URL.
     */
    init {
        qariPath = "alafasy"
        if(CurrentData.playingQari.isValid()){
            qariPath = CurrentData.playingQari
        }
    }

    /**
     * Passes the stored holder, which may be null; the dialog and download still run and only the
     * button swap is skipped.
     */
    fun startMultiDownload() {
        multiDownload = true
        download(holder)
    }

    class ViewHolder: BaseEpoxyHolder() {
        val title: TextView by bind(R.id.title)

        val description: TextView by bind(R.id.description)

        val deleteButton: ImageView by bind(R.id.delete_button)

        val downloadButton: ImageView by bind(R.id.download_button)

        val downloadedButton: ImageView by bind(R.id.downloaded_button)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_download_audio
    }

    /**
     * Text and icon visibility are set from surah on every bind, so a recycled view shows this
     * surah's state instead of the previous row's.
     */
    override fun bind(holder: ViewHolder) {
        holder.title.text = activity.getString(R.string.audio_title, surah.id, surah.nameDisplay)
        holder.description.text = activity.getString(R.string.audio_total_file, surah.verseCount)

        holder.deleteButton.setOnClickListener {
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.audio_dialog_delete_title))
                .setMessage(activity.getString(R.string.audio_dialog_delete_description, surah.nameDisplay))
                .setNegativeButton(activity.getString(R.string.general_button_cancel), null)
                .setPositiveButton(activity.getString(R.string.general_button_delete)) { _, _ ->
                    delete()
                }
                .show()
        }

        holder.downloadButton.setOnClickListener {
            multiDownload = false
            download(holder)
        }

        if (surah.downloaded){
            holder.downloadButton.visibility = View.GONE
            holder.downloadedButton.visibility = View.VISIBLE
        }else {
            holder.downloadButton.visibility = View.VISIBLE
            holder.downloadedButton.visibility = View.GONE
        }

        this.holder = holder
    }

    override fun createNewHolder() = ViewHolder()

    /**
     * Returning the full span count makes every row fill the whole width of a grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount

    //delete surah mp3
    private fun delete() {
        // Shows a non-cancelable progress dialog and starts the disk deletion on the shared thread
        // pool, with the folder name, first verse number and verse count passed as strings; the
        // dialog closes only when onDeleted fires.
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.delete_audio_progress, null)
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

        SqlRepo.DeleteAudioFilesFromDisk(object : OnDeleteSurahAudio{
            override fun onDeleted() {
                dialog.dismiss()
                holder?.downloadButton?.visibility = View.VISIBLE
                holder?.downloadedButton?.visibility = View.GONE
                // The adapter is told only when the surah was marked downloaded, so deleting an
                // already cleared row does not call addDownloaded again; the flag is cleared after
                // that call.
                if(surah.downloaded){
                    parentAdapter.addDownloaded(this@SurahAudioViewModel)
                    surah.downloaded = false
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "verses_audio${CurrentData.playingQari}", surah.verseStart.toString(), surah.verseCount.toString())
    }

    /**
     * Builds the progress dialog, queues the zip request and wires its callbacks, then returns
     * while the download runs.
     */
    private fun download(holder: ViewHolder?) {

        // Lets the first onProgress call replace the loading text with the downloading text
        // exactly once.
        var isConnecting = true

        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.donwload_audio_progress, null)

        val byteText = view.findViewById<TextView>(R.id.byte_text)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val messageText = view.findViewById<TextView>(R.id.message_text)
        val cancelButton = view.findViewById<TextView>(R.id.cancel_button)

        messageText.text = activity.getString(R.string.general_loading)

        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()


        // For qariPath "alafasy" and surah.id 2 this is ASSETS_URL followed by
        // "/raw_media/alafasy/2.zip", and fileName becomes "2.zip".
        val downloadUri = "${Constants.ASSETS_URL}/raw_media/${qariPath}/${surah.id}.zip"
        val fileName = downloadUri.split("/").last()

        val tmpDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/tmp_files")
        tmpDir.mkdirs()
        // This is the same file the request writes to (tmpDir plus fileName). It is given
        // relative to the Music directory so onDownloadComplete can rebuild it.
        val destinationPath = "sydarioMY/tmp_files/$fileName"

        val downloadRequest = DownloadRequest(Uri.parse(downloadUri))
            .setDestinationURI(Uri.parse("${tmpDir.path}/$fileName"))
            .setDownloadContext(activity)
            .setStatusListener(object : DownloadStatusListenerV1 {
                override fun onDownloadComplete(downloadRequest: DownloadRequest) {
                    val zipFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), destinationPath)
                    // The archive is unpacked off the UI thread; extractFile hands its end back.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute { extractFile(zipFile, holder, dialog, tmpDir, cancelButton) }
                }

                // On failure the dialog stays open and shows the error code and message in red;
                // only the cancel button closes it.
                override fun onDownloadFailed(downloadRequest: DownloadRequest, errorCode: Int, errorMessage: String?) {
                    messageText.text = "[${errorCode}] $errorMessage"
                    messageText.setTextColor(activity.resources.getColor(R.color.red))
                }

                override fun onProgress(downloadRequest: DownloadRequest, totalBytes: Long, downloadedBytes: Long, progress: Int) {
                    if(isConnecting) {
                        messageText.text = activity.getString(R.string.general_downloading)
                        isConnecting = false
                    }

                    byteText.text = "${humanReadableByteCountSI(downloadedBytes)} / ${humanReadableByteCountSI(totalBytes)}"
                    progressBar.progress = progress
                    // Above 98 percent the cancel button is disabled, and it stays disabled until
                    // extractFile turns it back on after unpacking.
                    if(progress > 98) {
                        messageText.text = activity.getString(R.string.general_saving)
                        cancelButton.isEnabled = false
                    }

                }

            })

        ThinDownloadManager().add(downloadRequest)

        // Cancel closes the dialog, cancels this request and also calls cancelAll on a newly
        // created ThinDownloadManager.
        cancelButton.setOnClickListener {
            dialog.dismiss()
            downloadRequest.cancel()
            ThinDownloadManager().cancelAll()
        }
    }

    /**
     * Uses decimal (1000-based) units. Values between -1000 and 1000 print as plain bytes;
     * otherwise the value is divided by 1000 while the iterator steps from k toward E. For
     * 1,500,000, one division leaves 1500 with the iterator on M, and 1500 / 1000.0 prints "1.5
     * MB".
     */
    public fun humanReadableByteCountSI(bytes: Long): String {
        var bytes = bytes
        if (-1000 < bytes && bytes < 1000) {
            return "$bytes B"
        }
        val ci = StringCharacterIterator("kMGTPE")
        // The 999950 limit keeps the one-decimal result below 1000: 999,949 bytes stays in k and
        // prints "999.9 kB", while 999,950 is divided once to 999 and prints "1.0 MB".
        while (bytes <= -999950 || bytes >= 999950) {
            bytes /= 1000
            ci.next()
        }
        return java.lang.String.format("%.1f %cB", bytes / 1000.0, ci.current())
    }

    /**
     * Unpacks each entry of the downloaded zip into the reciter folder and counts only the files
     * actually written, so entries rejected by the path check are not counted.
     */
    private fun extractFile(file: File, holder: ViewHolder?, dialog: AlertDialog, parent: File, cancelButton: TextView){
        // The target folder is the reciter's of the download URL, both fixed when this model was
        // created. This runs off the UI thread; what ends the download runs back on it.
        val destPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/$qariFolder")
        if (!destPath.exists()) destPath.mkdirs()

        ZipFile(file.path).use { zip ->
            var writtenCount = 0
            // Entries are handled in archive order, and the running count is copied to
            // surah.downloadedCount after each written file.
            zip.entries().asSequence().forEach { zipEntry ->
                zip.getInputStream(zipEntry).use { input ->

                    val outFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "sydarioMY/$qariFolder/" + zipEntry.name)

                    // skip entries whose name would escape the destination folder
                    if (!outFile.canonicalPath.startsWith(destPath.canonicalPath + File.separator)) return@use

                    FileOutputStream(outFile).use { output ->
                        input.copyTo(output)
                        writtenCount++
                        surah.downloadedCount = writtenCount
                        // The finishing step runs only on the write that brings the count to
                        // surah.verseCount. It deletes the zip and the temporary folder, closes
                        // the dialog, marks the surah downloaded and shows a snackbar, all on the
                        // UI thread because it touches views.
                        if (writtenCount == surah.verseCount) {
                            activity.runOnUiThread {
                                file.delete()
                                parent.delete()
                                dialog.dismiss()
                                holder?.downloadButton?.visibility = View.GONE
                                holder?.downloadedButton?.visibility = View.VISIBLE
                                cancelButton.isEnabled = true
                                surah.downloaded = true
                                Utils.statusSnackbar(activity, null, activity.getString(R.string.audio_success_download, surah.id, surah.nameDisplay))

                                // For a download started by startMultiDownload, removeDownloaded
                                // is called with this row first, then startDownloadAll.
                                if(multiDownload) {
                                    parentAdapter.removeDownloaded(this@SurahAudioViewModel)
                                    parentAdapter.startDownloadAll()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
