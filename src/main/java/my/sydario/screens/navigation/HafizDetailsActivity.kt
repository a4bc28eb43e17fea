/*
 * Shows one user's profile followed by their notes, which load page by page as the list scrolls.
 * onCreate reads the username from the intent, attaches an Epoxy list to a HafizController and
 * calls fetchUser. Only a successful profile response sets hafiz and starts fetchNotes(1); each
 * later page is requested by the scroll listener. The fields currentPage, hasNextPage and
 * isLoading are shared between that listener and the fetchNotes callbacks. The screen finishes
 * itself when a LoggedIn or UpdatedProfile event arrives on the EventBus.
 */
package my.sydario.screens.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyRecyclerView
import my.sydario.R
import my.sydario.Utils.DeviceUtils
import my.sydario.Utils.FcmUtils
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.Utils
import my.sydario.controllers.HafizController
import my.sydario.events.AppEvents
import my.sydario.models.Hafiz
import my.sydario.models.Note
import my.sydario.networking.api.HafizAPI
import my.sydario.networking.api.NoteAPI
import my.sydario.networking.response.HafizResponse
import my.sydario.networking.response.NoteDataResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity

class HafizDetailsActivity : AppCompatActivity() {

  lateinit var controller: HafizController
  /**
   * Assigned only in fetchUser's successful response, and fetchNotes builds every Note from it, so
   * notes must not be fetched before it is set.
   */
  lateinit var hafiz: Hafiz
  lateinit var username: String

  /**
   * isLoading blocks a second page request while one is in flight. hasNextPage stays false until a
   * page has answered, so scrolling cannot request page 2 before the profile and page 1 have
   * loaded.
   */
  private var isLoading: Boolean = false
  private var hasNextPage = false
  private var currentPage = 1

  companion object {
    /**
     * The username passed here under the "username" extra is the only input that onCreate reads.
     */
    fun open(context: Context, hafizUserName: String) {
      val intent = Intent(context, HafizDetailsActivity::class.java)
      intent.putExtra("username", hafizUserName)
      context.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_hafiz_details)
    // Registered here and unregistered in onDestroy, so the handlers below run only while the
    // activity exists.
    EventBus.getDefault().register(this)

    username = intent.getStringExtra("username").toString()

    supportActionBar?.let { actionBar ->
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.title = username
    }

    val recycleView = findViewById<EpoxyRecyclerView>(R.id.recycleView)
    val layoutManager = LinearLayoutManager(this)
    layoutManager.orientation = LinearLayoutManager.VERTICAL
    recycleView.layoutManager = layoutManager

    controller = HafizController(this)
    recycleView.setController(controller)

    recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Only downward scrolls count. Example: with 20 items, 5 attached children and the first
        // visible item at position 15, 15 >= 20 - 5 holds, so page currentPage + 1 is requested if
        // a next page exists.
        if (dy > 0) {
          val pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
          val totalItemCount = layoutManager.itemCount;
          val visibleItemCount = layoutManager.childCount
          val canLoadMore = hasNextPage && pastVisibleItems >= totalItemCount - visibleItemCount
          if (canLoadMore && !isLoading) {
            fetchNotes(currentPage + 1)
          }
        }
      }
    });

    fetchUser()
  }

  override fun onDestroy() {
    EventBus.getDefault().unregister(this)
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        finish()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  private fun fetchUser() {
    HafizAPI.show(username).enqueue(object : Callback<HafizResponse> {
      override fun onResponse(call: Call<HafizResponse>, response: Response<HafizResponse>) {
        if (response.isSuccessful && response.body() != null) {
          hafiz = Hafiz(response.body()!!)
          controller.addHafiz(hafiz)
          fetchNotes(1)
          // The FCM token is registered only when the profile shown is the signed-in user's own
          // and the server flags it for updating.
          if (hafiz.username == HafizSettings.hafizUserName && hafiz.updateFcmToken) {
            FcmUtils.handleFcmTokenRegistration(this@HafizDetailsActivity, DeviceUtils.userAgent);
          }
        }
      }

      override fun onFailure(call: Call<HafizResponse>, t: Throwable) {
        Utils.showToast(getString(R.string.general_error_failed))
      }
    })
  }

  private fun fetchNotes(page: Int) {
    // currentPage moves to the requested page before the response; a failed page steps it back,
    // so the next scroll asks for that page again.
    currentPage = page
    isLoading = true

    // Page 1 is the initial load, and controller.fetchNotes() is called only for later pages.
    if (page != 1) {
      controller.fetchNotes()
    }

    NoteAPI.getNotes(username, currentPage).enqueue(object : Callback<NoteDataResponse> {
      override fun onFailure(call: Call<NoteDataResponse>, t: Throwable) {
        isLoading = false
        currentPage = page - 1
      }

      override fun onResponse(call: Call<NoteDataResponse>, response: Response<NoteDataResponse>) {
        isLoading = false

        if (response.isSuccessful && response.body() != null) {
          val noteResponseArray = response.body()!!
          val totalPages = noteResponseArray.totalPages
          // This local shadows the field, so the field keeps the requested page while hasNextPage
          // uses the page the server reports. Example: totalPages 3 with page 2 gives 1 >= 1,
          // which is true; page 3 gives 0, which is false.
          val currentPage = noteResponseArray.page!!
          hasNextPage = (totalPages - currentPage >= 1)

          val notes = noteResponseArray.noteResponse

          notes.forEach {
            val note = Note(hafiz, it)
            controller.addNote(note)
            // The controller is updated after each added note rather than once per page.
            controller.update()
          }

          // The empty view is added only when the first page is empty; an empty later page adds
          // nothing.
          if (page == 1 && notes.size == 0) {
            controller.addEmptyNoteView()
          }
        } else {
          // Here currentPage is the field, because the local above is scoped to the if branch. An
          // unsuccessful or bodiless answer steps back just as onFailure does.
          currentPage = page - 1
        }
      }
    })
  }

  // Event Bus
  @Subscribe
  fun onEventMainThread(event: AppEvents.LoggedIn) {
    // A login finishes this screen.
    finish()
  }

  @Subscribe
  fun onEventMainThread(event: AppEvents.UpdatedProfile) {
    // A profile update also finishes the screen rather than refreshing it.
    finish()
  }
}
