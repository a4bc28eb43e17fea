/*
 * Lists each surah's verse-audio download state for the current qari and lets the user start
 * downloading all of it. onCreate parses the bundled surah_audio_data.json into surahAudios.
 * processData then walks that list one entry at a time: it starts a disk count task for the
 * current entry, and only that task's callback records the count, hands the entry to the adapter
 * and moves currentIndex on. When the index reaches the end of the list, the adapter's spinner is
 * removed. The qari and its name are read from CurrentData, so those must be set before open is
 * called.
 */
package my.sydario.screens.main.settings

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import kotlinx.android.synthetic.main.activity_manage_audio_storage.*
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.adapters.ManageAudioStorageAdapter
import my.sydario.listeners.OnFetchSurahAudioCount
import my.sydario.models.SurahAudio
import my.sydario.networking.SqlRepo
import org.json.JSONArray
import org.json.JSONException

class ManageAudioStorageActivity : AppCompatActivity() {

    /**
     * Created in onCreate and null before that, so the ?. calls do nothing if they run earlier.
     */
    private var adapter: ManageAudioStorageAdapter? = null
    val surahAudios = ArrayList<SurahAudio>()
    /**
     * Cursor into surahAudios shared by processData and its callback; it only grows, by one per
     * fetched count.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_audio_storage)
        // The screen stays on for as long as this activity is visible, including while
        // startDownloadAll runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = CurrentData.playingQariName
        }
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleView.layoutManager = linearLayoutManager

        adapter = ManageAudioStorageAdapter(this)
        recycleView.adapter = adapter

        // Entries are added in array order and processData starts only after all are parsed, so
        // the adapter receives surahs in the file's order.
        try {
            val jsonArray = JSONArray(loadJSONFromAsset())
            repeat(jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(it)
                val surahAudio = SurahAudio(jsonObject)
                surahAudios.add(surahAudio)
            }
            processData()
        } catch (e: JSONException) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_download_audio, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        R.id.item_download -> {
            adapter?.startDownloadAll()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    private fun processData() {
        // Also true at once for an empty list, so the spinner is removed without any task being
        // started.
        if (currentIndex == surahAudios.size) {
            adapter?.removeSpinner()
        } else {
            val task = SqlRepo.GetAudioFileCountFromDisk(object : OnFetchSurahAudioCount {
                override fun onFetched(count: Int) {
                    // Example: with verseCount 7, a count of 7 marks the surah downloaded, while a
                    // count of 5 only sets downloadedCount to 5 and leaves downloaded as it was.
                    surahAudios[currentIndex].downloadedCount = count
                    if (count == surahAudios[currentIndex].verseCount) {
                        surahAudios[currentIndex].downloaded = true
                    }
                    adapter?.addSurah(surahAudios[currentIndex])
                    // Advancing and recursing from the callback, rather than looping, keeps at
                    // most one count task in flight at a time.
                    currentIndex++
                    processData()
                }
            })
            // Arguments are a name built from the qari (a playingQari of 2 gives "verses_audio2"),
            // then the surah's first verse and its verse count, both as strings.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "verses_audio" + CurrentData.playingQari, surahAudios[currentIndex].verseStart.toString(), surahAudios[currentIndex].verseCount.toString())
        }
    }

    private fun loadJSONFromAsset(): String? {
        return try {
            val inputStream = this.assets.open("surah_audio_data.json")
            // The buffer is sized from available(), filled by a single read and decoded as UTF-8;
            // on IOException the trace is printed and null is returned.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
    }

    companion object {
        /**
         * Passes no extras, because the screen reads what it needs from CurrentData.
         */
        fun open(context: Context) {
            val intent = Intent(context, ManageAudioStorageActivity::class.java)
            context.startActivity(intent)
        }
    }
}
