/*
 * Builds the requests for notes attached to verses: reading one note or paged lists, creating and
 * editing notes, and adding or removing photos. URLs join Constants.API_URL with APIUrls.Note
 * paths, put ids in the path ending in a slash, and page lists five at a time. The list URLs
 * depend on state: getNotes compares the username with HafizSettings.hafizUserName, and
 * getAllNotes chooses its endpoint from a flag. Each method returns the unexecuted Call.
 */
package my.sydario.networking.api

import java.io.File
import my.sydario.Constants
import my.sydario.Utils.HafizSettings
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.NoteDataResponse
import my.sydario.networking.response.NoteResponse
import my.sydario.networking.response.PhotoResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call

object NoteAPI {
    fun show(notePublicId: String): Call<NoteResponse> {
        val getUrl = Constants.API_URL + APIUrls.Note.show + notePublicId + "/"
        return APIRequest.instance().create(APIInterface.Note::class.java).show(getUrl)
    }

    /**
     * For another user's notes the query carries that username, for example
     * ?username=ali&page=1&count=5.
     */
    fun getNotes(username: String, page: Int): Call<NoteDataResponse> {
        var getUrl = Constants.API_URL +
                APIUrls.Note.getNotes +
                "?username=" + username +
                "&page=" + page +
                "&count=" + 5

        // If we're checking notes of current user
        if (HafizSettings.hafizUserName == username) {
            // When the name matches the signed-in name, the username parameter is dropped, so the
            // same page becomes ?page=1&count=5.
            getUrl = Constants.API_URL +
                    APIUrls.Note.getNotes +
                    "?page=" + page +
                    "&count=" + 5
        }

        return APIRequest.instance().create(APIInterface.Note::class.java).getNotes(getUrl)
    }

    /**
     * surah and ayat choose the verse and page chooses the slice, with five notes per page.
     */
    fun getAllNotes(surah: String, ayat: Int, page: Int, filterByAppUser: Boolean): Call<NoteDataResponse> {
        var getUrl = Constants.API_URL +
                APIUrls.Note.getAllNotes +
                "?surah=" + surah +
                "&ayat=" + ayat +
                "&page=" + page +
                "&count=" + 5

        // If we're checking notes of current user
        if (filterByAppUser) {
            // When the flag is set, only the base path changes, to the getNotes path; surah, ayat,
            // page and count are kept as they are.
            getUrl = Constants.API_URL +
                    APIUrls.Note.getNotes +
                    "?surah=" + surah +
                    "&ayat=" + ayat +
                    "&page=" + page +
                    "&count=" + 5
        }

        return APIRequest.instance().create(APIInterface.Note::class.java).getAllNotes(getUrl)
    }

    /**
     * verseId goes into the map as an Int, while privacy and text go in as strings; privacy is
     * passed exactly as given.
     */
    fun addNote(verseId: Int, privacy: String, text: String): Call<NoteResponse> {
        val params = HashMap<String, Any>()
        params["verse_id"] = verseId
        params["privacy"] = privacy
        params["text"] = text

        val getUrl = Constants.API_URL + APIUrls.Note.addNote
        return APIRequest.instance().create(APIInterface.Note::class.java).addNote(getUrl, params)
    }

    fun editNote(notePublicId: String, privacy: String, text: String): Call<NoteResponse> {
        val params = HashMap<String, Any>()
        params["privacy"] = privacy
        params["text"] = text

        val getUrl = Constants.API_URL + APIUrls.Note.editNote + notePublicId + "/"
        return APIRequest.instance().create(APIInterface.Note::class.java).editNote(getUrl, params)
    }

    fun addNotePhoto(notePublicId: String, file: File): Call<PhotoResponse> {
        // The image is sent as a multipart field named photo, and the URL adds a /photo/ segment
        // after the note id, for example id n1 gives n1/photo/.
        val filePart = MultipartBody.Part.createFormData("photo", file.name, RequestBody.create(MediaType.parse("image/*"), file))

        val getUrl = Constants.API_URL + APIUrls.Note.addNotePhoto + notePublicId + "/photo/"
        return APIRequest.instance().create(APIInterface.Note::class.java).addNotePhoto(getUrl, filePart)
    }

    fun deleteNote(notePublicId: String): Call<Void> {
        val getUrl = Constants.API_URL + APIUrls.Note.deleteNote + notePublicId + "/"
        return APIRequest.instance().create(APIInterface.Note::class.java).deleteNote(getUrl)
    }

    /**
     * Uses the same id/photo/ URL as addNotePhoto and picks the photo to remove through its
     * numeric id, which goes in the body map under id rather than in the path.
     */
    fun deleteNotePhoto(notePublicId: String, photoId: Int): Call<Void> {
        val params = HashMap<String, Any>()
        params["id"] = photoId

        val getUrl = Constants.API_URL + APIUrls.Note.deleteNotePhoto + notePublicId + "/photo/"
        return APIRequest.instance().create(APIInterface.Note::class.java).deleteNotePhoto(getUrl, params)
    }
}
