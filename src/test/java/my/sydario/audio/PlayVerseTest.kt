/*
 * Plays verses through the SpeedMediaPlayer shadow with every source 20 seconds long. Three entry
 * points are tested: a verse row in SurahsActivity, SelectVerseDialog in PagesActivity, and the
 * settings preview. CurrentData (qari, speed, save flag, playing verse) and AppApplication (player
 * and snackbar) are set before the screens open. MainActivity is opened first because it handles a
 * finished verse. The tests then follow the player bar's buttons, the move to the next verse, and
 * reuse of a saved file.
 */
package my.sydario.audio

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.getVerseMp3Url
import my.sydario.await
import my.sydario.adapters.SurahAdapter
import my.sydario.reading.chips
import my.sydario.reading.goTo
import my.sydario.reading.row
import my.sydario.screens.page.PagesActivity
import my.sydario.screens.page.SelectVerseDialog
import my.sydario.screens.surah.SurahFragment
import my.sydario.screens.surah.SurahsActivity
import my.sydario.settle
import my.sydario.shot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 16 (play a verse): from a verse row, the page dialog and the settings preview. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi", shadows = [SpeedMediaPlayer::class])
class PlayVerseTest {

    @Test
    fun verseRowPlaysInThePlayerBarWhoseButtonsActAndTheReaderFollowsTheNextVerse() {
        mediaOf20Seconds()
        CurrentData.playingQari = ""
        CurrentData.playingQariUrl = "verses_audio"
        // The speed set here must reach the player's playback params, read back later with a
        // tolerance of 0.01.
        CurrentData.audioSpeed = 1.4f
        // MainActivity must exist first, because it is the player's completion listener and moves
        // on to the next verse.
        openMain()
        goTo(1)
        val controller = Robolectric.buildActivity(SurahsActivity::class.java).setup().visible()
        val reader = controller.get()
        // Surah 1 sits at pager index 113 and surah 2 at 112, so surah n is at 114 − n.
        val list = (reader.surahPagerAdapter.getRegisteredFragment(113) as SurahFragment)
            .requireView().findViewById<RecyclerView>(R.id.recycleView)
        // Eight rows are bound for surah 1's seven verses.
        assertTrue(await { list.adapter!!.itemCount == 8 })
        list.scrollToPosition(6)
        settle()

        // Row 6 is verse 1:7, whose id is 7.
        list.row(6).findViewById<View>(R.id.play).performClick() // 1:7, streamed (no storage permission)
        assertTrue(await { CurrentData.isPlaying })
        assertEquals(source(7.getVerseMp3Url()), playing())
        val bar = AppApplication.snackbar!!
        val player = AppApplication.mediaPlayer
        assertTrue(bar.isShown && player.isPlaying)
        assertEquals("Al-Fatihah: 7", bar.view.findViewById<TextView>(R.id.text_message).text.trim())
        assertEquals(1.4f, player.playbackParams.speed, 0.01f)
        shot(reader, "audio-player-bar")

        // A row bound again drops its word chips; the 100 ms highlight checks on the old ones end.
        val chip = list.row(6).chips().first()
        (list.adapter as SurahAdapter).notifyChanges()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val shown = chip.text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // assertSame compares the very same text object, so any update to the old chip during the
        // second 500 ms would fail.
        assertSame(shown, chip.text)

        fun tap(id: Int) {
            bar.view.findViewById<View>(id).performClick()
            settle(2) // a seek completes on the main looper
        }
        tap(R.id.button_play)
        assertFalse(player.isPlaying)
        // With the player paused, each seek can be checked exactly: +5000 forward, back to the
        // start point, next to the 20000 end, previous to 0.
        val at = player.currentPosition
        tap(R.id.button_skip_forward)
        assertEquals(at + 5000, player.currentPosition)
        tap(R.id.button_skip_back)
        assertEquals(at, player.currentPosition)
        tap(R.id.button_next)
        assertEquals(20000, player.currentPosition)
        tap(R.id.button_previous)
        assertEquals(0, player.currentPosition)
        // Repeat toggles looping on and then off again.
        tap(R.id.button_repeat)
        assertTrue(player.isLooping)
        tap(R.id.button_repeat)
        assertFalse(player.isLooping)
        tap(R.id.button_play)
        assertTrue(player.isPlaying)

        // At its end MainActivity.onCompletion plays 2:1 and the reader turns to surah 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertTrue(await { CurrentData.playingSurah == 8 && CurrentData.isPlaying })
        assertEquals(source(8.getVerseMp3Url()), playing())
        // Index 112 is surah 2.
        assertTrue(await { reader.findViewById<ViewPager>(R.id.surahViewPager).currentItem == 112 })
        // The reader is destroyed so its views stop following the player after the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun pageDialogAndSettingsPreviewPlayAndASavedFileIsKeptAndReused() {
        mediaOf20Seconds()
        CurrentData.playingQari = ""
        CurrentData.playingQariUrl = "verses_audio"
        val home = openMain()
        val main = home.get()
        goTo(1)
        val pages = Robolectric.buildActivity(PagesActivity::class.java).setup().visible()
        val reader = pages.get()
        // Page 602 holds verse 2:3.
        reader.findViewById<ViewPager>(R.id.pageViewPager).currentItem = 602
        settle()
        val list = reader.pagePagerAdapter.getRegisteredFragment(602).requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertTrue(await { list.adapter!!.itemCount > 1 })
        settle()
        // The last row is left out of the search; the badge is matched by its text.
        val badge = (0 until list.adapter!!.itemCount - 1).flatMap { p ->
            val box = list.row(p).findViewById<android.view.ViewGroup>(R.id.chips_box_layout)
            (0 until box.childCount).mapNotNull { box.getChildAt(it).findViewById<TextView>(R.id.verse_number) }
        }.first { it.text == "٣" } // 2:3, verse id 10
        badge.performClick()
        settle()
        // The latest SelectVerseDialog's play button starts verse id 10.
        reader.supportFragmentManager.fragments.filterIsInstance<SelectVerseDialog>().last()
            .requireView().findViewById<View>(R.id.buttonPlay).performClick()
        assertTrue(await { CurrentData.isPlaying })
        assertEquals(source(10.getVerseMp3Url()), playing())
        assertEquals("Al-Baqarah: 3", AppApplication.snackbar!!.view.findViewById<TextView>(R.id.text_message).text.trim())
        // The page reader is closed before the settings part, so only MainActivity stays active.
        pages.pause().stop().destroy()

        // Settings: "save audio on device", then the preview of the current verse downloads it.
        grantStorage()
        // Saving starts off; pausing and resuming MainActivity refreshes settings, and the
        // dialog's positive answer turns saving on.
        CurrentData.saveFileOnDevice = false
        home.pause().resume()
        val settings = settingsOf(main)
        settings.findViewById<View>(R.id.saveSelectionLayout).performClick()
        answerDialog()
        assertTrue(CurrentData.saveFileOnDevice)
        val file = music("verses_audio/${CurrentData.verseId}.mp3")
        // Deleting the file forces the preview to download it again.
        file.delete()
        settings.findViewById<View>(R.id.play).performClick()
        assertTrue(await { CurrentData.isPlaying })
        // A non-empty file and a file-path source show the preview saved the verse and played it
        // from disk.
        assertTrue(file.length() > 0)
        assertEquals(source(file.path), playing())
        // Tapping play while audio is playing stops it.
        settings.findViewById<View>(R.id.play).performClick() // shown: stops
        settle()
        assertFalse(AppApplication.mediaPlayer.isPlaying)

        // New content marks the file: if it still reads "kept" after playing, the file on disk was
        // reused and not downloaded again.
        file.writeText("kept")
        home.pause().resume()
        settings.findViewById<View>(R.id.play).performClick()
        assertTrue(await { CurrentData.isPlaying })
        assertEquals(source(file.path), playing())
        assertEquals("kept", file.readText())

        // The bar's stop button hides the bar, stops the player and clears CurrentData.isPlaying
        // together.
        AppApplication.snackbar!!.view.findViewById<View>(R.id.button_stop).performClick()
        settle()
        assertFalse(AppApplication.snackbar!!.isShown || AppApplication.mediaPlayer.isPlaying || CurrentData.isPlaying)
    }
}
