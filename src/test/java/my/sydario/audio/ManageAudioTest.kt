/*
 * Covers the manage-downloaded-audio screens reached from the settings' manage button. openManage
 * steps through the permission request, grants storage, picks verse or word audio in
 * SelectManageAudioDialog, and builds the activity that choice starts. listOf waits until all 114
 * surah rows are bound, and downloaded reads a row's downloaded-button visibility. Each download
 * or delete is checked against the files under Music.
 */
package my.sydario.audio

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.await
import my.sydario.reading.row
import my.sydario.screens.main.settings.ManageAudioStorageActivity
import my.sydario.screens.main.settings.ManageWordAudioStorageActivity
import my.sydario.screens.main.settings.SelectManageAudioDialog
import my.sydario.settle
import my.sydario.shot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Job 17 (manage downloaded audio), from the settings' manage button. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi", shadows = [SpeedMediaPlayer::class])
class ManageAudioTest {

    /** The settings' manage button: storage asked first, then the verse/word choice opens a screen. */
    private fun <T : Activity> openManage(button: Int, type: Class<T>): T {
        val main = openMain().get()
        val settings = settingsOf(main)
        settings.findViewById<View>(R.id.manageButton).performClick()
        // The first tap only asks for storage permission; nothing else opens.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        grantStorage()
        // With storage granted, the second tap shows the verse/word choice.
        settings.findViewById<View>(R.id.manageButton).performClick()
        settle()
        main.supportFragmentManager.fragments.filterIsInstance<SelectManageAudioDialog>().single()
            .requireView().findViewById<View>(button).performClick()
        // The started intent is built into a real activity so its list can be read.
        return Robolectric.buildActivity(type, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    private fun listOf(screen: Activity): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        // One row per surah, 114 in all, before any row is inspected.
        assertTrue(await(60) { list.adapter!!.itemCount == 114 })
        settle()
        return list
    }

    /**
     * A row counts as downloaded only while its downloaded button is visible.
     */
    private fun downloaded(row: View) = row.findViewById<View>(R.id.downloaded_button).visibility == View.VISIBLE

    @Test
    fun verseAudioDownloadsASurahDeletesItAndDownloadsAll() {
        // The qari sets the folder: files land in verses_audio/sudais.
        CurrentData.playingQari = "/sudais" // as the qari dialog sets it
        val screen = openManage(R.id.buttonVerse, ManageAudioStorageActivity::class.java)
        var list = listOf(screen)
        assertEquals("1. Al-Fatihah", list.row(0).findViewById<TextView>(R.id.title).text)
        // Surah 1 needs 7 files, as the row's description says.
        assertEquals("7 fail", list.row(0).findViewById<TextView>(R.id.description).text)
        shot(screen, "audio-manage-verses")

        list.row(0).findViewById<View>(R.id.download_button).performClick()
        assertTrue(await(30) { downloaded(list.row(0)) })
        // The folder holds exactly 1.mp3 to 7.mp3, nothing extra or missing.
        assertEquals((1..7).map { "$it.mp3" }.toSet(), music("verses_audio/sudais").list()!!.toSet())

        list.row(0).findViewById<View>(R.id.delete_button).performClick()
        // Deleting asks first; the positive button confirms it.
        answerDialog()
        assertTrue(await { !downloaded(list.row(0)) })
        // The folder stays but is empty.
        assertEquals(0, music("verses_audio/sudais").list()!!.size)

        // Download all takes surah 1 again, then goes on to surah 2, which is stopped from its dialog.
        shadowOf(screen).clickMenuItem(R.id.item_download)
        // The dialog shown for surah 1; a different latest dialog means the chain has moved on to
        // surah 2.
        val first = ShadowDialog.getLatestDialog()
        val looper = shadowOf(Looper.getMainLooper())
        // Main-looper tasks run until the dialog changes or 60 seconds pass; sleeping while idle
        // leaves time for background download work.
        val end = System.currentTimeMillis() + 60000
        while (ShadowDialog.getLatestDialog() === first && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask() // one task at a time: the chain would run on
        }
        // Surah 1 was downloaded before surah 2's dialog appeared; surah 2 is then cancelled.
        assertTrue(ShadowDialog.getLatestDialog() !== first)
        assertTrue(downloaded(list.row(0)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_button).performClick()
        settle()

        // Counted again from the disk: surah 1 is whole, surah 2 is not.
        list = listOf(Robolectric.buildActivity(ManageAudioStorageActivity::class.java).setup().visible().get())
        assertTrue(downloaded(list.row(0)))
        assertFalse(downloaded(list.row(1)))
    }

    @Test
    fun wordAudioDownloadsASurahAndDeletesIt() {
        val screen = openManage(R.id.buttonWord, ManageWordAudioStorageActivity::class.java)
        val list = listOf(screen)
        // Surah 1 has 84 word files.
        assertEquals("84 fail", list.row(0).findViewById<TextView>(R.id.description).text)
        list.row(0).findViewById<View>(R.id.download_button).performClick()
        assertTrue(await(30) { downloaded(list.row(0)) })
        // A download writes exactly 84 files into words_audio.
        assertEquals(84, music("words_audio").list()!!.size)
        list.row(0).findViewById<View>(R.id.delete_button).performClick()
        answerDialog()
        assertTrue(await { !downloaded(list.row(0)) })
        // After the delete, 1.mp3 no longer exists.
        assertFalse(music("words_audio/1.mp3").exists())
        shot(screen, "audio-manage-words")
    }
}
