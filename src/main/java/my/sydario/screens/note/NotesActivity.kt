/*
 * Lists the notes for one verse, page by page, with a button that switches between two filters.
 * onCreate loads the verse from SqlRepo in the background. Only when it arrives are the title set
 * and page 1 requested, because fetchNotes does nothing while the verse is null. The scroll
 * listener, the filter button and the NoteAdded event all go through fetchNotes, which feeds
 * NotesController and shares currentPage, hasNextPage, isLoading and notesCall with the network
 * callbacks. The activity is registered on the default EventBus from onCreate to onDestroy.
 * onActivityResult passes on only the picked images that can be decoded.
 */
package my.sydario.screens.note

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyRecyclerView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image

import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils
import my.sydario.controllers.NotesController
import my.sydario.events.AppEvents
import my.sydario.listeners.OnFetchVerse
import my.sydario.models.Note
import my.sydario.models.Verse
import my.sydario.networking.SqlRepo
import my.sydario.networking.api.NoteAPI
import my.sydario.networking.response.NoteDataResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotesActivity : AppCompatActivity() {

  lateinit var controller: NotesController
  lateinit var username: String
  /**
   * Stays null until SqlRepo returns. fetchNotes returns early until then.
   */
  private var verse: Verse? = null
  /**
   * Pages are counted from 1. This holds the page most recently requested.
   */
  private var currentPage = 1
  private var hasNextPage = false
  private var isLoading = false
  private var filterByAppUser = false
  /**
   * The latest request, kept so that a reload from page 1 can cancel it.
   */
  private var notesCall: Call<NoteDataResponse>? = null

  companion object {
    /**
     * Both extras are read back in onCreate.
     */
    fun open(context: Context, hafizUserName: String, verse: Verse) {
      val intent = Intent(context, NotesActivity::class.java)
      intent.putExtra("username", hafizUserName)
      intent.putExtra("verse_id", verse.id)
      context.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_notes)
    EventBus.getDefault().register(this)

    username = "${intent.getStringExtra("username")}"
    // Falls back to verse id 1 when the extra is missing.
    val verseId = intent.getIntExtra("verse_id", 1)

    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(true)
      it.title = ""
 
      // Fetch verse and surah info
      SqlRepo.GetVerse(object : OnFetchVerse {
        // The title is built from the surah's display name and the verse number. Only then is the
        // first page fetched.
        override fun onFetched(result: Verse) {
          verse = result
          it.title = getString(R.string.note_title, result.surah?.nameDisplay, result.number)

          // Fetch notes
          fetchNotes(1)
        }
      }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verseId)
    }

    // View filter button
    var viewFilterOnClickListener = object : View.OnClickListener {
      override fun onClick(view: View?) {
        // Each tap flips the filter and reloads from page 1, which clears the list and sets the
        // matching empty-list text.
        filterByAppUser = !filterByAppUser
        fetchNotes(1)
      }
    }

    val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    findViewById<EpoxyRecyclerView>(R.id.recycleView).layoutManager = layoutManager

    // Initialise controller
    controller = NotesController(this, verseId, viewFilterOnClickListener)
    findViewById<EpoxyRecyclerView>(R.id.recycleView).setController(controller)

    // Add scroll listener to detect endless scroll
    findViewById<EpoxyRecyclerView>(R.id.recycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only downward scrolls can trigger the next page.
        if (dy > 0) {
          val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
          val totalItemCount = layoutManager.itemCount
          val visibleItemCount = layoutManager.childCount

          // The test passes once the last item is on screen. With 20 items, 6 children and first
          // visible 14, 14 >= 20 - 6 loads the next page.
          if (hasNextPage && pastVisibleItems >= (totalItemCount - visibleItemCount) && !isLoading) {
            // Fetch next page of notes
            fetchNotes(currentPage + 1)
          }
        }
      }
    })
  }

  override fun onDestroy() {
    // Unregisters to match the register call in onCreate, so events stop reaching a destroyed
    // activity.
    EventBus.getDefault().unregister(this)
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
      // Get a list of picked images
      val images = ImagePicker.getImages(data)
      var hasErroredImage = false

      val acceptedImages: ArrayList<Image> = ArrayList()

      for (image in images) {
        val path = image.path
        try {
          // The bitmap is decoded only as a check and then discarded. Any image that throws is
          // dropped, and a single toast covers all the failures.
          ImageUtils.decodeFileAndResizeBitmap(path, Constants.MAX_PHOTO_SIZE)
          acceptedImages.add(image)
        } catch (e: Exception) {
          hasErroredImage = true
        }
      }

      if (hasErroredImage) {
        val errorText = getString(R.string.note_error_image)
        Utils.showToast(errorText)
      }

      // Add the selected images
      controller.addNoteImages(acceptedImages)
    }

    super.onActivityResult(requestCode, resultCode, data)
  }

  private fun fetchNotes(page: Int) {
    val currVerse = this.verse ?: return
    // currentPage moves forward before the request and steps back if it fails, so a failed page
    // is asked for again. isLoading keeps scrolling from starting a second fetch meanwhile.
    this.currentPage = page
    this.isLoading = true

    if (page == 1) {
      // A request still running is cancelled, so its late notes do not join the new list.
      notesCall?.cancel()
      // Clear notes adapter
      val emptyNoteText = getString(
        if (filterByAppUser) R.string.note_filter_private else R.string.note_filter_public)
      controller.clearNotes(emptyNoteText)
    }

    controller.fetchNotes()

    // The surah is required, and `!!` throws without it. The call is stored in notesCall before it
    // is enqueued, so a later page-1 fetch can cancel it.
    NoteAPI.getAllNotes(currVerse.surah!!.nameTrans, currVerse.number, page, filterByAppUser).also { notesCall = it }.enqueue(object : Callback<NoteDataResponse> {
      override fun onResponse(call: Call<NoteDataResponse>, response: Response<NoteDataResponse>) {
        // A cancelled call returns at once, so it cannot clear isLoading or change paging state
        // that belongs to the newer request.
        if (call.isCanceled) return
        isLoading = false
        // An unsuccessful status clears isLoading but leaves currentPage and hasNextPage unchanged
        // and adds nothing.
        if (response.isSuccessful && response.body() != null) {
          val noteData = response.body()!!
          // With totalPages 3, page 2 gives 1 ≥ 1, so there is a next page. Page 3 gives 0, so
          // there is none. Either field being null throws.
          hasNextPage = (noteData.totalPages!! - noteData.page!!) >= 1
          val noteResponse = noteData.noteResponse!!
          for (item in noteResponse) {
            val note = Note(item, filterByAppUser)
            controller.addNote(note)
            // The controller is updated after each note, not once per page.
            controller.update()
          }
          
          // The empty view is added only for an empty first page. Later empty pages add nothing.
          if (page == 1 && noteResponse.size == 0) {
            // Add text view showing current filter has no notes
            controller.addEmptyNoteView()
          }
        }
      }

      override fun onFailure(call: Call<NoteDataResponse>, t: Throwable) {
        if (call.isCanceled) return
        isLoading = false
        // For example, if page 3 fails, currentPage goes back to 2, and the next qualifying scroll
        // asks for page 3 again.
        currentPage = page - 1
      }
    })
  }

  // ~~ EVENTS START ~~ //

  @Subscribe
  @Suppress("unused")
  fun onEventMainThread(event: AppEvents.LoggedIn) {
    // Close activity
    finish()
  }

  @Subscribe
  @Suppress("unused")
  fun onEventMainThread(event: AppEvents.UpdatedProfile) {
    // Close activity
    finish()
  }

  /**
   * Reloading from page 1 cancels any page request still running and rebuilds the list.
   */
  @Subscribe
  @Suppress("unused")
  fun onEventMainThread(event: AppEvents.NoteAdded) {
    // Refresh notes
    fetchNotes(1)
  }

  // ~~ EVENTS END ~~ //
}
