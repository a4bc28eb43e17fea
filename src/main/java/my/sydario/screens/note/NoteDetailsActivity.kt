/*
 * Shows one note, fetched from the server by its public id. open passes the id in an intent extra,
 * and onCreate sets up the list with a NoteController before it requests the note through NoteAPI.
 * A successful reply is turned into a Note and handed to the controller. Every failure shows a
 * toast and closes the screen.
 */
package my.sydario.screens.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.epoxy.EpoxyRecyclerView

import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.controllers.NoteController
import my.sydario.models.Note
import my.sydario.networking.api.NoteAPI
import my.sydario.networking.response.NoteResponse

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoteDetailsActivity : AppCompatActivity() {

  companion object {
    /**
     * The extra key must match the one onCreate reads.
     */
    fun open(context: Context, notePublicId: String) {
      val intent = Intent(context, NoteDetailsActivity::class.java)
      intent.putExtra("note_public_id", notePublicId)
      context.startActivity(intent)
    }
  }

  /**
   * Assigned in onCreate before the request is enqueued, so the callback can always use it.
   */
  lateinit var controller: NoteController

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_note)
    val ab = supportActionBar
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true)
      ab.title = ""
    }

    val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    findViewById<EpoxyRecyclerView>(R.id.recycleView).layoutManager = layoutManager

    // Initialise controller
    controller = NoteController(this)
    findViewById<EpoxyRecyclerView>(R.id.recycleView).setController(controller)

    // Fetch note
    val publicId = "${intent.getStringExtra("note_public_id")}"

    // The callbacks run after onCreate has returned. Each branch other than success ends the
    // activity.
    NoteAPI.show(publicId).enqueue(object : Callback<NoteResponse> {
      override fun onFailure(call: Call<NoteResponse>, t: Throwable) {
        Utils.showToast("Ralat diluar jangkaan")
        finish()
      }

      override fun onResponse(call: Call<NoteResponse>, response: Response<NoteResponse>) {
        // A successful response without a body skips this branch and falls through to the later
        // checks.
        if (response.isSuccessful && response.body() != null) {
          val noteResponse = response.body()!!
          val note = Note(noteResponse)
          controller.addNote(note)
        } else if (response.errorBody() != null) {
          // The error body is read once and expected to be a JSON object with an "error" string.
          // Other content, such as a gateway's error page, shows the general error.
          val error_jsonStr = response.errorBody()!!.string()
          try {
            val error_json = JSONObject(error_jsonStr)
            val error_msg = error_json.getString("error")
            Utils.showToast(error_msg)
          } catch (e: JSONException) {
            Utils.showToast("Ralat diluar jangkaan")
          }
          finish()
        } else {
          // Reached when there is neither a usable body nor an error body to read a message from.
          Utils.showToast("Ralat diluar jangkaan")
          finish()
        }
      }
    })

  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // This is the up arrow enabled in onCreate. Finishing returns to the previous screen.
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

}
