/*
 * Declares Retrofit service interfaces grouped by feature: feed, prayer time, hafiz accounts,
 * notes, note comments, waqaf, sahabat and config. No method has a fixed path. Each takes its
 * endpoint through @Url, so the caller passes the whole relative path, such as an APIUrls
 * constant, and Retrofit resolves it against the client's base URL. Each method returns a Call
 * that sends nothing until the caller runs execute or enqueue. Response bodies are turned into the
 * response classes by whatever converter the Retrofit instance is built with.
 */
package my.sydario.networking

import java.util.HashMap

import my.sydario.networking.response.CommentNoteDataResponse
import my.sydario.networking.response.CommentNoteResponse
import my.sydario.networking.response.ConfigResponse
import my.sydario.networking.response.FeedDataResponse
import my.sydario.networking.response.HafizDataResponse
import my.sydario.networking.response.HafizResponse
import my.sydario.networking.response.NoteDataResponse
import my.sydario.networking.response.NoteResponse
import my.sydario.networking.response.PhotoResponse
import my.sydario.networking.response.PrayerTimeDataResponse
import my.sydario.networking.response.SahabatDataResponse
import my.sydario.networking.response.WaqafResponse

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * A namespace only: it has no members of its own, and Retrofit builds implementations from the
 * nested interfaces, not from this class.
 */
class APIInterface {

    interface Feed {
        //feed
        @GET
        fun getItems(@Url url: String): Call<FeedDataResponse>
    }

    interface PrayerTime {
        //prayer time
        @GET
        fun getItems(@Url url: String): Call<PrayerTimeDataResponse>
    }

    /**
     * The form methods send each map entry as a url-encoded field, with the Any values turned into
     * strings by Retrofit. Calls typed Void are for endpoints whose body is not read.
     */
    interface Hafiz {
        //login
        @FormUrlEncoded
        @POST
        fun login(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<HafizDataResponse>
        //resetPassword
        @FormUrlEncoded
        @POST
        fun resetPassword(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<Void>
        //register
        @FormUrlEncoded
        @POST
        fun register(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<HafizDataResponse>
        //edit
        @FormUrlEncoded
        @PUT
        fun edit(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<HafizDataResponse>
        //editProfilePhoto
        @Multipart
        @PUT
        fun editProfilePhoto(@Url url: String, @Part filePart: MultipartBody.Part): Call<HafizDataResponse>
        //show
        @GET
        fun show(@Url url: String): Call<HafizResponse>
    }

    interface Note {
        //get data
        @GET
        fun getAllNotes(@Url url: String): Call<NoteDataResponse>
        /**
         * Same GET shape as getAllNotes; the two differ only in the URL the caller passes.
         */
        @GET
        fun getNotes(@Url url: String): Call<NoteDataResponse>
        //action
        @FormUrlEncoded @POST
        fun addNote(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<NoteResponse>
        /**
         * Uploads a single multipart part, e.g. one built with MultipartBody.Part.createFormData,
         * and maps the reply to PhotoResponse.
         */
        @Multipart @POST
        fun addNotePhoto(@Url url: String, @Part filePart: MultipartBody.Part): Call<PhotoResponse>
        @FormUrlEncoded @PUT
        fun editNote(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<NoteResponse>
        @DELETE
        fun deleteNote(@Url url: String): Call<Void>
        /**
         * Photo removal is a form POST, not a DELETE, so the photo is named through the field map.
         */
        @FormUrlEncoded @POST
        fun deleteNotePhoto(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<Void>
        //show
        @GET
        fun show(@Url url: String): Call<NoteResponse>
    }

    interface CommentNote {
        //get data
        @GET
        fun getComments(@Url url: String): Call<CommentNoteDataResponse>
        //action
        @FormUrlEncoded @POST
        fun addComment(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<CommentNoteResponse>
        /**
         * A PUT with a url-encoded field map, the same body format as addComment.
         */
        @FormUrlEncoded @PUT
        fun editComment(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<CommentNoteResponse>
        @DELETE
        fun deleteComment(@Url url: String): Call<Void>
    }

    interface Waqaf {
        //get data
        @GET
        fun getWaqaf(@Url url: String): Call<WaqafResponse>
        /**
         * Returns Call<Void>, so success is read from the HTTP status alone.
         */
        @DELETE
        fun deleteWaqaf(@Url url: String): Call<Void>
    }

    interface Sahabat {
        //get data
        @GET
        fun getSahabats(@Url url: String): Call<SahabatDataResponse>
    }

    /**
     * registerDevice posts form fields and reads no response body.
     */
    interface Config {
        //get data
        @GET
        fun getConfig(@Url url: String): Call<ConfigResponse>
        //action
        @FormUrlEncoded @POST
        fun registerDevice(@Url url: String, @FieldMap params: HashMap<String, Any>): Call<Void>
    }
}
