/*
 * Reads one surah row from a database Cursor that the caller has already positioned, looking each
 * column up by its name.
 */
package my.sydario.models

import android.database.Cursor

class Surah(cursor: Cursor) {

    var id: Int = 0
    var name: String = ""
    var nameTrans: String = ""
    var nameDisplay: String = ""
    var type: String = ""
    var verseCount: Int = 0

    var bismillah: Boolean = false
    /**
     * Not set by the constructor, so it stays null unless assigned after construction.
     */
    var firstVerseId: Int? = null

    init {
        this.id = cursor.getInt(cursor.getColumnIndex("id"))
        this.name = cursor.getString(cursor.getColumnIndex("name"))
        this.nameTrans = cursor.getString(cursor.getColumnIndex("name_trans"))
        this.nameDisplay = cursor.getString(cursor.getColumnIndex("name_display"))
        this.type = cursor.getString(cursor.getColumnIndex("type"))
        this.verseCount = cursor.getInt(cursor.getColumnIndex("verse_count"))
        // Any positive value counts as true; zero or a negative value means false.
        this.bismillah = cursor.getInt(cursor.getColumnIndex("bismillah")) > 0
    }

}
