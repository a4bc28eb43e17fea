/*
 * Holds one verse reference parsed by Gson: an id, the surah_name string, and the verse_number and
 * page_number integers, with plain accessors and no checks.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerseResponse {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("surah_name")
    private String surahName;

    @Expose
    @SerializedName("verse_number")
    private Integer verseNumber;

    /**
     * All three numbers are boxed Integer, so each stays null when its key is missing from the
     * JSON.
     */
    @Expose
    @SerializedName("page_number")
    private Integer pageNumber;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public Integer getVerseNumber() {
        return verseNumber;
    }

    public void setVerseNumber(Integer verseNumber) {
        this.verseNumber = verseNumber;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

}
