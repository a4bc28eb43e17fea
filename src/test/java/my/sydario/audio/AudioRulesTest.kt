/*
 * Checks the rules that audio playback rests on, using the SpeedMediaPlayer shadow. Choosing a
 * qari in settings sets CurrentData.playingQari, and that value feeds both the download URL and
 * the folder under Music. SqlRepo's disk count reports a surah only when every file exists.
 * MainActivity.onCompletion leaves the surah in place for Al-Mathurat and for the last verse.
 * PlayAudio.playUrl retries a source whose prepare failed and releases a player it replaces. The
 * tests share state through the CurrentData and AppApplication singletons, so each one sets what
 * it reads before acting.
 */
package my.sydario.audio

import android.os.AsyncTask
import android.view.View
import android.widget.ListView
import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.PlayAudio
import my.sydario.Utils.Utils
import my.sydario.Utils.getWordMp3Url
import my.sydario.Utils.getVerseMp3Url
import my.sydario.await
import my.sydario.listeners.OnFetchSurahAudioCount
import my.sydario.networking.SqlRepo
import my.sydario.reading.goTo
import my.sydario.settle
import my.sydario.widgets.dialog.QariDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The rules audio rests on: each qari's url and folder, the file counts, and where playing stops. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedMediaPlayer::class])
class AudioRulesTest {

    @Test
    fun eachQariChosenInSettingsHasItsOwnUrlAndSavedFolder() {
        mediaOf20Seconds()
        grantStorage()
        // With saving turned on, playback is expected from the file under Music rather than from
        // the URL.
        CurrentData.saveFileOnDevice = true
        goTo(1)
        val main = openMain().get()
        val settings = settingsOf(main)
        // Row 0 gives the empty qari and row 3 gives "/sudais". Each value is appended to both the
        // URL folder and the saved folder.
        for ((row, qari) in listOf(0 to "", 3 to "/sudais")) {
            settings.findViewById<View>(R.id.qariSelectionLayout).performClick()
            settle()
            val dialog = main.fragmentManager.fragments.filterIsInstance<QariDialog>().last()
            val list = dialog.dialog.findViewById<ListView>(R.id.list_view)
            list.adapter.getView(row, null, list).performClick()
            settle()
            assertEquals(qari, CurrentData.playingQari)
            // For example, "/sudais" gives all_verses_audio/sudais/1-audio.mp3, and the empty qari
            // gives verses_audio/1-audio.mp3.
            val url = if (qari == "") "verses_audio/1-audio.mp3" else "all_verses_audio$qari/1-audio.mp3"
            assertEquals("${Constants.ASSETS_URL}/$url", 1.getVerseMp3Url())

            settings.findViewById<View>(R.id.play).performClick()
            assertTrue(await { CurrentData.isPlaying })
            // The saved copy is verses_audio/sudais/1.mp3 for sudais, or verses_audio/1.mp3 for
            // the default qari.
            assertEquals(source(music("verses_audio$qari/1.mp3").path), playing())
        }
    }

    @Test
    fun aSurahCountsOnlyWhenAllItsFilesAreOnDisk() {
        // -1 means no callback yet; each count resets it, so await waits for this call's result
        // and not a previous one.
        var count = -1
        fun countSurah1() {
            count = -1
            // The task receives the folder, surah "1" and an expected file count of "7".
            SqlRepo.GetAudioFileCountFromDisk(object : OnFetchSurahAudioCount {
                override fun onFetched(n: Int) {
                    count = n
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "verses_audio/sudais", "1", "7")
            assertTrue(await { count >= 0 })
        }
        music("verses_audio/sudais").mkdirs()
        for (id in 2..7) music("verses_audio/sudais/$id.mp3").writeText("mp3")
        countSurah1()
        // Six of seven files counts as 0, not 6, because a surah counts only when it is whole.
        assertEquals(0, count)
        music("verses_audio/sudais/1.mp3").writeText("mp3")
        countSurah1()
        assertEquals(7, count)
    }

    @Test
    fun playingStopsInsteadOfAdvancingForAlMathuratAndAfterTheLastVerse() {
        mediaOf20Seconds()
        val main = openMain().get()
        // Verse 5 under Al-Mathurat, and 6236, the last verse id.
        for ((mathurat, verse) in listOf(true to 5, false to 6236)) {
            CurrentData.isAlMathurat = mathurat
            CurrentData.playingSurah = verse
            AppApplication.currentMp3Url = verse.getVerseMp3Url()
            // Completion is called directly; the surah must stay the same and the current URL must
            // be cleared, meaning nothing further plays.
            main.onCompletion(AppApplication.mediaPlayer)
            settle()
            assertEquals(verse, CurrentData.playingSurah)
            assertNull(AppApplication.currentMp3Url)
        }
    }

    @Test
    fun aSourceThatFailedToPrepareIsTriedAgainAndAReplacedPlayerIsReleased() {
        mediaOf20Seconds()
        // Starts from a stopped player with no URL loaded, so the first playUrl call is not seen
        // as a repeat.
        Utils.stopPlaying()
        AppApplication.currentMp3Url = null // nothing loaded
        // As on a phone, a player that is not idle refuses a source.
        (shadowOf(AppApplication.mediaPlayer) as ShadowMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Exactly one prepare fails; the source stays set, and in EMULATE mode that player refuses
        // another source.
        SpeedMediaPlayer.failingPrepares = 1
        assertEquals("", PlayAudio().playUrl(getWordMp3Url(1)))
        // The first call returns "" after the failure. The same URL then succeeds, so the retry
        // got past the source left behind.
        assertEquals(getWordMp3Url(1), PlayAudio().playUrl(getWordMp3Url(1)))
        val first = AppApplication.mediaPlayer
        // A different URL puts in a new player; the old one in END state shows it was released.
        assertEquals(getWordMp3Url(2), PlayAudio().playUrl(getWordMp3Url(2)))
        assertEquals(ShadowMediaPlayer.State.END, (shadowOf(first) as ShadowMediaPlayer).state)
    }
}
