/*
 * Lets the user edit their profile fields and photo and saves them to the server. `open` passes
 * the profile as a string extra, and `onCreate` reads it back and fills the form through
 * `updateUser`. A picked photo's path is kept in `imageLocation` once a trial decode succeeds.
 * Save runs `startUpdate`, which checks the username, collects the fields and, if a photo is
 * pending, uploads it before `updateHafiz` sends the fields. `updateSuccess` refreshes the form
 * and the stored settings, posts one change event and clears the pending photo.
 */
package my.sydario.screens.navigation

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.esafirm.imagepicker.features.ImagePicker
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_edit_profile.*

import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils
import my.sydario.Utils.isValid
import my.sydario.events.AppEvents
import my.sydario.models.Hafiz
import my.sydario.networking.api.HafizAPI
import my.sydario.networking.response.HafizDataResponse

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : AppCompatActivity() {
    companion object {
        /**
         * The profile travels as text under the key "obj_hafiz", which `onCreate` turns back into
         * an object with `Hafiz.toObject`, so both sides must use the same key and format.
         */
        fun open(context: Context, hafiz: Hafiz) {
            val intent = Intent(context, EditProfileActivity::class.java)
            intent.putExtra("obj_hafiz", Hafiz.toString(hafiz))
            context.startActivity(intent)
        }
    }

    /**
     * Holds the profile as last confirmed by the server; `updateSuccess` compares the new result
     * against it to pick an event, and only then replaces it.
     */
    lateinit var hafiz: Hafiz
    private var progressDialog: ProgressDialog? = null
    /**
     * Path of a picked photo that passed a trial decode; an empty value means no new photo. It is
     * reset after a failed decode and after a successful save.
     */
    private var imageLocation: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // If the extra is absent, Kotlin's `toString` on null gives the text "null" rather than
        // throwing.
        hafiz = Hafiz.toObject(intent.getStringExtra("obj_hafiz").toString())

        //  Set Action Bar
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.profile_edit)
        }

        //  progress dialog
        progressDialog = ProgressDialog(this)
        // Back presses cannot close the dialog, so only the request callbacks dismiss it.
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(getString(R.string.profile_loading_update))

        //  allow only letters, digits and spaces in the username
        usernameInput.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            if (source != "")
                // The whole inserted chunk is judged at once: pasting "ab c" is kept, while "ab_c"
                // inserts nothing. Deletions arrive as an empty source and pass through unchanged.
                if (!source.toString().matches("[a-zA-Z0-9 ]+".toRegex()))
                    return@InputFilter ""
            return@InputFilter source
        })

        userImageLayout.setOnClickListener {
            Utils.openImagePicker(this, 1)
        }

        buttonSave.setOnClickListener {
            startUpdate()
        }

        updateUser(hafiz)
    }

    private fun updateUser(hafiz: Hafiz) {
        userImage.setImageURI(Uri.parse(hafiz.profilePicture), null)
        // The letter image built from the username shows until the picture URI loads, or stays if
        // the URI is empty or fails.
        userImage.hierarchy.setPlaceholderImage(ImageUtils.createLetterImage(this, hafiz.username))

        originInput.setText(hafiz.origin)
        livingInput.setText(hafiz.living)
        workingInput.setText(hafiz.working)
        descriptionInput.setText(hafiz.description)
        usernameInput.setText(hafiz.username)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen and discards unsaved edits.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes fall through to super; the picker is opened with
        // ImagePicker.REQUEST_CODE.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Only the first picked image is used.
            val image = ImagePicker.getFirstImageOrNull(data)
            imageLocation = image.path

            val file = File(imageLocation)

            //  check image compatible

            try {
                // This decode is only a check, and its bitmap is thrown away; `startUpdate`
                // decodes the file again. On failure the path is cleared, so an unreadable image
                // is never uploaded and the preview keeps the previous picture.
                ImageUtils.decodeFileAndResizeBitmap(imageLocation, Constants.MAX_PHOTO_SIZE)
            } catch (e: Exception) {
                imageLocation = ""

                val message = getString(R.string.profile_error_image)
                Utils.showToast(message)

                return
            }

            // The preview shows the local file; nothing is uploaded until Save.
            userImage.setImageURI(Uri.fromFile(file), null)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startUpdate() {
        // The username is trimmed before validation, so "  bob " is checked and sent as "bob".
        val username = usernameInput.text.toString().trim()

        if (!username.isValid()) {
            val message = getString(R.string.profile_error_username)
            Utils.showToast(message)
            return
        }

        // The fields are read now, so the values sent after a photo upload are those on screen
        // when Save was pressed.
        val params = HashMap<String, Any>()

        params["username"] = username
        params["origin"] = originInput.text.toString().trim()
        params["living"] = livingInput.text.toString().trim()
        params["working"] = workingInput.text.toString().trim()
        params["description"] = descriptionInput.text.toString().trim()

        // Shown once per save. Each failure path and the end of `updateHafiz` dismiss it. After a
        // successful photo upload it stays up through the field update.
        progressDialog?.show()

        if (imageLocation.isValid()) {
            // The image is resized to the size limit, rotated to match its orientation and turned
            // into bytes. The bytes are written to a temp file that becomes the upload body.
            val bitmap = ImageUtils.decodeFileAndResizeBitmap(imageLocation, Constants.MAX_PHOTO_SIZE)
            val decodeBitmap = ImageUtils.correctPhotoRotation(imageLocation, bitmap)
            val byteArray = ImageUtils.getByteFromBitmap(decodeBitmap)

            val file = File.createTempFile("tm_temp_", null)

            val fos = FileOutputStream(file)
            fos.write(byteArray)
            fos.close()

            // This is a fallback only, because both callbacks delete the file directly.
            file.deleteOnExit()

            // The temp file is deleted as soon as the upload has ended, either way, so one is not
            // left behind for every save with a new photo.
            HafizAPI.editProfilePhoto(file).enqueue(object : Callback<HafizDataResponse?> {
                override fun onFailure(call: Call<HafizDataResponse?>, t: Throwable) {
                    file.delete()
                    val message = getString(R.string.general_error_failed)
                    Utils.showToast(message)

                    progressDialog?.dismiss()
                }

                override fun onResponse(
                    call: Call<HafizDataResponse?>,
                    response: Response<HafizDataResponse?>
                ) {
                    file.delete()
                    if (response.isSuccessful && response.body() != null) {
                        // The memory cache and both disk caches are cleared for the stored picture
                        // URI, so Fresco fetches it anew instead of showing the old image under
                        // the same URI.
                        val uri = Uri.parse(HafizSettings.profilePicture)

                        Fresco.getImagePipeline().evictFromMemoryCache(uri)
                        Fresco.getImagePipelineFactory().mainFileCache.remove(SimpleCacheKey(uri.toString()))
                        Fresco.getImagePipelineFactory().smallImageFileCache.remove(SimpleCacheKey(uri.toString()))

                        // The text fields are sent only after the photo succeeds, so a failed
                        // upload saves none of them.
                        updateHafiz(params)
                    } else {
                        if (response.errorBody() != null) {
                            progressDialog?.dismiss()

                            // An error body is read as JSON with an "error" field, whose text is
                            // shown to the user; any other body, such as a gateway's error page,
                            // shows the general error.
                            val errorBody = response.errorBody()!!.string()
                            try {
                                val errorObj = JSONObject(errorBody)
                                Utils.showToast(errorObj.getString("error"))
                            } catch (e: JSONException) {
                                Utils.showToast(getString(R.string.general_error_failed))
                            }
                        } else {
                            progressDialog?.dismiss()

                            val message = getString(R.string.general_error_failed)
                            Utils.showToast(message)
                        }
                    }
                }
            })

            return
        }

        updateHafiz(params)
    }

    private fun updateHafiz(params: HashMap<String, Any>) {
        HafizAPI.edit(params).enqueue(object : Callback<HafizDataResponse?> {

            override fun onFailure(call: Call<HafizDataResponse?>, t: Throwable) {
                val message = getString(R.string.general_error_failed)
                Utils.showToast(message)

                progressDialog?.dismiss()
            }

            override fun onResponse(
                call: Call<HafizDataResponse?>,
                response: Response<HafizDataResponse?>
            ) {
                // The dialog is dismissed before branching, so every response closes it.
                progressDialog?.dismiss()

                if (response.isSuccessful && response.body() !== null) {
                    updateSuccess(response)
                } else {
                    if (response.errorBody() != null) {
                        // A body that is not JSON or has no "error" field shows the general error.
                        val errorBody = response.errorBody()!!.string()
                        try {
                            val errorObj = JSONObject(errorBody)
                            Utils.showToast(errorObj.getString("error"))
                        } catch (e: JSONException) {
                            Utils.showToast(getString(R.string.general_error_failed))
                        }
                    } else {
                        val message = getString(R.string.general_error_failed)
                        Utils.showToast(message)
                    }
                }
            }
        })
    }

    private fun updateSuccess(response: Response<HafizDataResponse?>) {
        // `body()` is non-null here because the caller checked it before calling.
        val hafiz = Hafiz(response.body()!!.hafizResponse)

        updateUser(hafiz)

        // The settings are stored before the events are posted, so they already hold the new
        // profile when listeners are notified.
        HafizSettings.updateHafiz(hafiz)

        //  notify other views
        if (this.hafiz.username != hafiz.username) {
            // At most one event is posted. A changed username posts `LoggedIn` and skips the rest.
            // Otherwise, a change in origin, living, working, description or picture posts
            // `UpdatedProfile` once. For example, if both username and description change, only
            // `LoggedIn` is posted, and if nothing changed, nothing is posted.
            EventBus.getDefault().post(AppEvents.LoggedIn())
        } else if (this.hafiz.origin != hafiz.origin) {
            EventBus.getDefault().post(AppEvents.UpdatedProfile())
        } else if (this.hafiz.living != hafiz.living) {
            EventBus.getDefault().post(AppEvents.UpdatedProfile())
        } else if (this.hafiz.working != hafiz.working) {
            EventBus.getDefault().post(AppEvents.UpdatedProfile())
        } else if (this.hafiz.description != hafiz.description) {
            EventBus.getDefault().post(AppEvents.UpdatedProfile())
        } else if (this.hafiz.profilePicture != hafiz.profilePicture) {
            EventBus.getDefault().post(AppEvents.UpdatedProfile())
        }

        // The profile is replaced only after the comparison, so the next save compares against
        // this result.
        this.hafiz = hafiz

        // Cleared so a later Save without a newly picked photo does not upload the same file
        // again.
        imageLocation = ""

        val message = getString(R.string.profile_success_update)
        Utils.showToast(message)
    }
}
