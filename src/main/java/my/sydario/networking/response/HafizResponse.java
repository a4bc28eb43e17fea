/*
 * Carries one user profile as parsed by Gson, with each field filled from the JSON key named in
 * its @SerializedName: snake_case keys mapped onto camelCase fields. The getters and setters only
 * read and write the fields, with no checks or conversion. Because verified, noteCount, photoCount
 * and updateFcmToken are boxed types, they stay null when their key is missing, so unboxing them
 * straight into boolean or int would throw. NoteResponse nests one of these under the key hafiz.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HafizResponse {

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("origin")
    private String origin;

    @Expose
    @SerializedName("living")
    private String living;

    @Expose
    @SerializedName("working")
    private String working;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("verified")
    private Boolean verified;

    @Expose
    @SerializedName("profile_picture")
    private String profilePicture;

    @Expose
    @SerializedName("note_count")
    private Integer noteCount;

    @Expose
    @SerializedName("photo_count")
    private Integer photoCount;

    /**
     * activities_string and bookmarks_string each arrive as a single string, and this class does
     * not split or parse them.
     */
    @Expose
    @SerializedName("activities_string")
    private String activitiesString;

    @Expose
    @SerializedName("bookmarks_string")
    private String bookmarksString;

    /**
     * Holds null, true or false as sent, so a caller testing it should compare with Boolean.TRUE
     * or check for null first.
     */
    @Expose
    @SerializedName("update_fcm_token")
    private Boolean updateFcmToken;


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getLiving() {
        return living;
    }

    public void setLiving(String living) {
        this.living = living;
    }

    public String getWorking() {
        return working;
    }

    public void setWorking(String working) {
        this.working = working;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public Integer getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(Integer noteCount) {
        this.noteCount = noteCount;
    }

    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public String getActivitiesString() {
        return activitiesString;
    }

    public void setActivitiesString(String activitiesString) {
        this.activitiesString = activitiesString;
    }

    public String getBookmarksString() {
        return bookmarksString;
    }

    public void setBookmarksString(String bookmarksString) {
        this.bookmarksString = bookmarksString;
    }

    public Boolean getUpdateFcmToken() {
        return updateFcmToken;
    }

    public void setUpdateFcmToken(Boolean updateFcmToken) {
        this.updateFcmToken = updateFcmToken;
    }
}
