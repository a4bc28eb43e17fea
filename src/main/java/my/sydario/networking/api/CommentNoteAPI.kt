/*
 * Builds the requests for a note's comments and passes them to Retrofit service proxies obtained
 * from APIRequest.instance(). Each method joins Constants.API_URL with a path from
 * APIUrls.CommentNote, then adds either query parameters or a comment id and a trailing slash. It
 * returns the unexecuted Call, so the caller decides when and how to run it.
 */
package my.sydario.networking.api

import my.sydario.Constants
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.CommentNoteDataResponse
import my.sydario.networking.response.CommentNoteResponse
import retrofit2.Call

object CommentNoteAPI {
    /**
     * Comments are requested five per page, and the id and page are appended exactly as given; for
     * example, id abc and page 2 give ?note_public_id=abc&page=2&count=5.
     */
    fun getComments(notePublicId: String, page: Int): Call<CommentNoteDataResponse> {
        val getUrl = Constants.API_URL +
                APIUrls.CommentNote.getComments +
                "?note_public_id=" + notePublicId +
                "&page=" + page +
                "&count=" + 5
        return APIRequest.instance().create(APIInterface.CommentNote::class.java).getComments(getUrl)
    }

    /**
     * The field map is handed to addComment together with the URL, and its keys are the field
     * names sent with the request.
     */
    fun addComment(notePublicId: String, text: String): Call<CommentNoteResponse> {
        val params = HashMap<String, Any>()
        params["note_public_id"] = notePublicId
        params["text"] = text

        val getUrl = Constants.API_URL + APIUrls.CommentNote.addComment
        return APIRequest.instance().create(APIInterface.CommentNote::class.java).addComment(getUrl, params)
    }

    fun editComment(commentPublicId: String, text: String): Call<CommentNoteResponse> {
        val params = HashMap<String, Any>()
        params["text"] = text

        // The comment id becomes the last path segment, so the URL ends in the id followed by a
        // slash.
        val getUrl = Constants.API_URL + APIUrls.CommentNote.editComment + commentPublicId + "/"
        return APIRequest.instance().create(APIInterface.CommentNote::class.java).editComment(getUrl, params)
    }

    fun deleteComment(commentPublicId: String): Call<Void> {
        val getUrl = Constants.API_URL + APIUrls.CommentNote.deleteComment + commentPublicId + "/"
        return APIRequest.instance().create(APIInterface.CommentNote::class.java).deleteComment(getUrl)
    }
}
