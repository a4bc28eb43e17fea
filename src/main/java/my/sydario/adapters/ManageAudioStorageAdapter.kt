/*
 * Lists surah audio rows, keeping one loading spinner at the bottom while rows arrive through
 * addSurah; removeSpinner ends loading. Each row gets this adapter back. Undownloaded rows are
 * tracked in unfinishDownloads, which addDownloaded and removeDownloaded edit and which
 * startDownloadAll uses to begin downloads.
 */
package my.sydario.adapters

import android.app.Activity
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.models.SurahAudio
import my.sydario.viewmodels.SpinnerViewModel
import my.sydario.viewmodels.SurahAudioViewModel
import java.util.ArrayList

class ManageAudioStorageAdapter(private val activity: Activity) : EpoxyAdapter() {

    val spinnerViewModel: SpinnerViewModel = SpinnerViewModel(SpinnerViewModel.SpinnerType.NORMAL)
    /**
     * Holds rows whose surah is not yet downloaded; startDownloadAll starts only the first entry,
     * or shows a toast when this is empty.
     */
    val unfinishDownloads: ArrayList<SurahAudioViewModel> = ArrayList()

    init {
        addModel(spinnerViewModel)
    }

    fun startDownloadAll() {
        if(unfinishDownloads.isEmpty()) {
            val message = activity.getString(R.string.audio_success_download_all)
            Utils.showToast(message)
        } else {
            unfinishDownloads[0].startMultiDownload()
        }
    }

    fun removeDownloaded(model: SurahAudioViewModel) {
        unfinishDownloads.remove(model)
    }

    fun addDownloaded(model: SurahAudioViewModel) {
        unfinishDownloads.add(model)
    }

    fun addSurah(surah: SurahAudio) {
        // The single spinner is taken out and added again after the new row, so it stays last; for
        // example, after two surahs the list is row, row, spinner.
        removeModel(spinnerViewModel)

        val surahAudioViewModel = SurahAudioViewModel(activity, surah, this)
        if(!surah.downloaded)
            unfinishDownloads.add(surahAudioViewModel)

        addModel(surahAudioViewModel)
        addModel(spinnerViewModel)
    }

    fun removeSpinner() {
        removeModel(spinnerViewModel)
    }
}
