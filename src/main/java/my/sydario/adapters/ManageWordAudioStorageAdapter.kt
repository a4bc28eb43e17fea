package my.sydario.adapters

import android.app.Activity
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.models.SurahAudio
import my.sydario.viewmodels.SpinnerViewModel
import my.sydario.viewmodels.SurahWordAudioViewModel
import java.util.ArrayList

class ManageWordAudioStorageAdapter(private val activity: Activity) : EpoxyAdapter() {

    val spinnerViewModel: SpinnerViewModel = SpinnerViewModel(SpinnerViewModel.SpinnerType.NORMAL)
    /**
     * Holds undownloaded rows; startDownloadAll calls startMultiDownload on index 0 only and shows
     * the success toast when this is empty.
     */
    val unfinishDownloads: ArrayList<SurahWordAudioViewModel> = ArrayList()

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

    fun removeDownloaded(model: SurahWordAudioViewModel) {
        unfinishDownloads.remove(model)
    }

    fun addDownloaded(model: SurahWordAudioViewModel) {
        unfinishDownloads.add(model)
    }

    fun addSurah(surah: SurahAudio) {
        // The spinner is removed first so the new row goes above it when the spinner is added
        // back.
        removeModel(spinnerViewModel)

        val surahAudioViewModel = SurahWordAudioViewModel(activity, surah, this)
        // Only surahs not yet downloaded join the list that startDownloadAll reads from its first
        // entry.
        if(!surah.downloaded)
            unfinishDownloads.add(surahAudioViewModel)

        addModel(surahAudioViewModel)
        addModel(spinnerViewModel)
    }

    fun removeSpinner() {
        removeModel(spinnerViewModel)
    }
}
