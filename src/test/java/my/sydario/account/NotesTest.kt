/*
 * Covers the note screens end to end against the configured server: a verse's NotesActivity,
 * NoteDetailsActivity with its owner-only controls, and the CommentNoteListDialog sheet on top of
 * it. Each test signs up fresh users and seeds notes and comments directly through NoteAPI and
 * CommentNoteAPI. It then opens screens through their open() helpers, starting from a plain host
 * activity. failing() wraps single steps to check the error toast and that buttons work again
 * afterwards. await polls the Epoxy controllers, the list rows and the comment counter for what
 * the server sent back.
 */
package my.sydario.account

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import my.sydario.AppApplication
import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.await
import my.sydario.models.Hafiz
import my.sydario.models.NotePrivacyType
import my.sydario.networking.api.CommentNoteAPI
import my.sydario.networking.api.NoteAPI
import my.sydario.screens.note.CommentNoteListDialog
import my.sydario.screens.note.NoteDetailsActivity
import my.sydario.screens.note.NotesActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.viewmodels.NoteHeaderViewModel_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 23 and 24: a verse's notes, writing one with photos, a note's details with its owner's controls, its comments. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class NotesTest {

    private fun openNotes(verseId: Int): NotesActivity {
        val host = host()
        // The verse is read from the app's local database. open() only starts an intent, which
        // opened() then builds into the screen.
        NotesActivity.open(host, HafizSettings.hafizUserName, AppApplication.globalDatabase.getVerse(verseId))
        return opened(NotesActivity::class.java, host)
    }

    private fun openDetails(publicId: String): NoteDetailsActivity {
        val host = host()
        NoteDetailsActivity.open(host, publicId)
        val details = opened(NoteDetailsActivity::class.java, host)
        // Waits for the single note to show, then settles so the screen's remaining loading work
        // runs before the test touches it.
        assertTrue(await { details.controller.notes().size == 1 })
        settle()
        return details
    }

    /** Opens the note's comment sheet, its first page still to come. */
    private fun openComments(details: NoteDetailsActivity): CommentNoteListDialog {
        details.findViewById<View>(R.id.text_comments).performClick()
        // Without this the sheet fragment would only be committed later, and single() would find
        // none.
        details.supportFragmentManager.executePendingTransactions()
        return details.supportFragmentManager.fragments.filterIsInstance<CommentNoteListDialog>().single()
    }

    /** Closes the comment sheet at once, as a swipe down would. */
    private fun NoteDetailsActivity.close(sheet: CommentNoteListDialog) {
        sheet.dismiss()
        // dismiss commits the removal later, so executing now closes the sheet before anything the
        // server sends back arrives.
        supportFragmentManager.executePendingTransactions()
    }

    private fun NoteDetailsActivity.comments() = findViewById<TextView>(R.id.text_comments).text.toString()

    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(2)
    }

    /** Waits for [text] as the newest toast, the ones before it forgotten. */
    private fun toast(text: String, action: () -> Unit) {
        // Resetting first keeps an identical toast from an earlier step from passing the wait, and
        // text doubles as the failure message.
        ShadowToast.reset()
        action()
        assertTrue(text, await { ShadowToast.getTextOfLatestToast() == text })
    }

    @Test
    fun writeANoteWithPhotosAndFindItInAllAndOwnNotes() {
        signUp()
        // Starting from private lets the test see the privacy button flip the setting to public.
        HafizSettings.hafizNotePrivacy = NotePrivacyType.PRIVATE
        val notes = openNotes(9)
        assertTrue(await { notes.findViewById<View>(R.id.write_note_layout) != null })
        assertEquals(notes.getString(R.string.note_title, "Al-Baqarah", 2), notes.supportActionBar!!.title)
        notes.findViewById<View>(R.id.write_note_layout).performClick()
        settle()
        notes.findViewById<View>(R.id.button_privacy).performClick()
        assertEquals(NotePrivacyType.PUBLIC, HafizSettings.hafizNotePrivacy)
        val text = notes.findViewById<EditText>(R.id.edit_text_note)
        text.setText("Too short")
        notes.findViewById<View>(R.id.post_button).performClick()
        // The toast is read at once, with no looper run, so this refusal comes from the screen
        // itself.
        assertEquals(notes.getString(R.string.note_error_post), ShadowToast.getTextOfLatestToast())
        // The picker is offered the five free places: of six picked, five are kept and the add button goes.
        notes.findViewById<View>(R.id.add_photo).performClick()
        answerPicker(notes, *Array(6) { smallImage() })
        assertTrue(await { notes.findViewById<View>(R.id.container).visibility == View.GONE })
        val words = "My note on this verse ${newName()}"
        text.setText(words)
        shot(notes, "account-write-note")
        // A post that fails with a gateway's page shows the general message and can be tried again.
        failing("note") { toast(notes.getString(R.string.general_error_failed)) { notes.findViewById<View>(R.id.post_button).performClick() } }
        // A failed post enables the button again, and the retry below presses it.
        assertTrue(notes.findViewById<View>(R.id.post_button).isEnabled)
        notes.findViewById<View>(R.id.post_button).performClick()

        // Sixty seconds rather than the default ten, since the post goes out with five photos.
        assertTrue(await(60) { notes.controller.notes().any { it.text == words } })
        val note = notes.controller.notes().first { it.text == words }
        // Of the six files picked, five reached the server, and the privacy chosen before posting
        // stayed public.
        assertEquals(5, note.photos.size)
        assertEquals(NotePrivacyType.PUBLIC, note.privacy)
        shot(notes, "account-notes")
        // After the switch, the only note among a new user's own notes is this one.
        notes.findViewById<View>(R.id.button_switch).performClick()
        assertTrue(await { notes.controller.notes().map { it.text } == listOf(words) })
    }

    @Test
    fun verseNotesKeepPrivateNotesToTheirWriterAndComeFivePerPage() {
        signUp()
        val mine = (1..6).map { "Private note $it ${newName()}" }
        // Six private notes plus one public note give the writer seven notes of their own.
        mine.forEach { NoteAPI.addNote(10, NotePrivacyType.PRIVATE, it).execute() }
        val public = "Public note ${newName()}"
        NoteAPI.addNote(10, NotePrivacyType.PUBLIC, public).execute()
        val notes = openNotes(10)
        assertTrue(await { notes.controller.notes().any { it.text == public } })
        // The all-notes list leaves out private notes, even for the user who wrote them.
        assertTrue(notes.controller.notes().none { it.text in mine })
        notes.findViewById<View>(R.id.button_switch).performClick()
        // Own notes come five to a page, so the first load stops at five of the seven.
        assertTrue(await { notes.controller.notes().size == 5 })
        notes.findViewById<RecyclerView>(R.id.recycleView).scrollBy(0, 5000)
        // Scrolling far down asks for the second page, which brings the remaining two.
        assertTrue(await { notes.controller.notes().size == 7 })
        // reset() clears the filter text that was just set, so the generated model reports none.
        assertNull(NoteHeaderViewModel_(notes.getString(R.string.note_list)).filterText("Saya").reset().filterText())
    }

    @Test
    fun noteDetailsLetOnlyItsOwnerEditDeleteAndRemovePhotos() {
        val ownerToken = signUp()
        // This Hafiz() is the profile handed to signIn when the owner's token is put back.
        val owner = Hafiz()
        val id = NoteAPI.addNote(11, NotePrivacyType.PUBLIC, "A note with two photos to look at").execute().body()!!.publicId
        // The photos are added through the API, so the screen first sees them when it loads.
        repeat(2) { NoteAPI.addNotePhoto(id, smallImage()).execute() }
        signUp()
        val other = openDetails(id)
        assertEquals(View.GONE, other.findViewById<View>(R.id.button_more).visibility)
        // A reader who does not own the note gets neither the menu nor the photo remove button.
        assertEquals(View.GONE, other.findViewById<View>(R.id.button_close).visibility)

        signIn(ownerToken, owner)
        val details = openDetails(id)
        shot(details, "account-note-details")
        // Under this path both the photo removal and the edit fail, each with its own toast. The
        // edit dialog is then closed by hand.
        failing("note") {
            toast("Ralat diluar jangkaan") { details.findViewById<View>(R.id.button_close).performClick(); confirm() }
            details.findViewById<View>(R.id.button_more).performClick()
            choosePopupItem("Sunting")
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_text_note).setText("An edit that the gateway fails")
            toast(details.getString(R.string.general_error_failed)) { ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_edit).performClick() }
            ShadowDialog.getLatestDialog().dismiss()
        }
        // The server still holds both photos after the failed removal.
        assertEquals(2, NoteAPI.show(id).execute().body()!!.photosResponse.size)
        details.findViewById<View>(R.id.button_close).performClick()
        confirm()
        // The retried removal succeeds, and the server drops to one photo.
        assertTrue(await { ShadowToast.getTextOfLatestToast() == "Gambar telah dihapuskan" })
        assertEquals(1, NoteAPI.show(id).execute().body()!!.photosResponse.size)

        details.findViewById<View>(R.id.button_more).performClick()
        choosePopupItem("Sunting")
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.edit_text_note).setText("Too short")
        edit.findViewById<View>(R.id.button_edit).performClick()
        // An edit is held to the same length check as a new note.
        assertEquals(details.getString(R.string.note_error_post), ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.edit_text_note).setText("The same note, now said better")
        edit.findViewById<View>(R.id.button_edit).performClick()
        // The edit replaces the one shown note rather than adding another.
        assertTrue(await { details.controller.notes().single().text == "The same note, now said better" })

        details.findViewById<View>(R.id.button_more).performClick()
        choosePopupItem("Hapus")
        confirm()
        assertTrue(await { details.isFinishing })
        // Deleting closes the screen, and the server no longer finds the note.
        assertEquals(404, NoteAPI.show(id).execute().code())
    }

    @Test
    fun commentsOnANoteListPostEditAndDelete() {
        signUp()
        val id = NoteAPI.addNote(11, NotePrivacyType.PUBLIC, "A note that others may comment on").execute().body()!!.publicId
        CommentNoteAPI.addComment(id, "First, from the writer").execute()
        // A second user reads and comments, so the comment posted through the sheet is theirs to
        // edit and delete.
        signUp()
        val details = openDetails(id)
        details.findViewById<View>(R.id.text_comments).performClick()
        settle()
        // settle runs the pending fragment transaction here, so the sheet can be found without
        // executePendingTransactions.
        val sheet = details.supportFragmentManager.fragments.filterIsInstance<CommentNoteListDialog>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycleView)
        val first = "First, from the writer"
        assertTrue(await { list.texts(R.id.text_comment_text) == listOf(first) })

        sheet.requireView().findViewById<EditText>(R.id.writeCommentInput).setText("Thank you for this")
        sheet.requireView().findViewById<View>(R.id.buttonPostComment).performClick()
        assertTrue(await { list.texts(R.id.text_comment_text) == listOf(first, "Thank you for this") })
        // The comment counter on the details screen follows the sheet.
        assertTrue(await { details.findViewById<TextView>(R.id.text_comments).text.toString() == "2 komen" })

        // Clicking the second row, the user's own comment, opens its popup menu.
        list.getChildAt(1).findViewById<View>(R.id.background).performClick()
        choosePopupItem("Sunting")
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.edit_text_note).setText("Thank you, edited")
        // The failed edit leaves the dialog open, so pressing edit again retries it.
        failing("comment_note") { toast("Ralat diluar jangkaan") { edit.findViewById<View>(R.id.button_edit).performClick() } }
        edit.findViewById<View>(R.id.button_edit).performClick()
        assertTrue(await { list.texts(R.id.text_comment_text) == listOf(first, "Thank you, edited") })

        list.getChildAt(1).findViewById<View>(R.id.background).performClick()
        choosePopupItem("Hapus")
        failing("comment_note") { toast("Ralat diluar jangkaan") { confirm() } }
        // After the failed delete, the menu has to be opened and the item chosen again.
        list.getChildAt(1).findViewById<View>(R.id.background).performClick()
        choosePopupItem("Hapus")
        confirm()
        assertTrue(await { list.texts(R.id.text_comment_text) == listOf(first) })
        assertTrue(await { details.findViewById<TextView>(R.id.text_comments).text.toString() == "1 komen" })
        // The server confirms that only the writer's comment remains.
        assertEquals(listOf(first),
            CommentNoteAPI.getComments(id, 1).execute().body()!!.commentNoteResponses.map { it.text })
    }

    @Test
    fun aGatewayPageShowsTheGeneralErrorOnANoteAndItsComments() {
        signUp()
        val id = NoteAPI.addNote(11, NotePrivacyType.PUBLIC, "A note behind a failing gateway").execute().body()!!.publicId
        val failed = "Ralat diluar jangkaan"
        failing("notes") {
            val host = host()
            NoteDetailsActivity.open(host, id)
            val details = opened(NoteDetailsActivity::class.java, host)
            // When the note cannot be loaded, the details screen closes itself and leaves the
            // error toast behind.
            assertTrue(await { details.isFinishing })
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast())

        val details = openDetails(id)
        ShadowToast.reset()
        // The sheet is kept after its first page fails, so the test can show that posting still
        // works from it.
        val sheet = failing("comment_notes") {
            openComments(details).also { assertTrue(await { ShadowToast.getTextOfLatestToast() == failed }) }
        }
        ShadowToast.reset()
        sheet.requireView().findViewById<EditText>(R.id.writeCommentInput).setText("Posted through a failing gateway")
        failing("comment_note") {
            sheet.requireView().findViewById<View>(R.id.buttonPostComment).performClick()
            assertTrue(await { ShadowToast.getTextOfLatestToast() == failed })
        }
        // The post button can be used again after the failed post.
        assertTrue(sheet.requireView().findViewById<View>(R.id.buttonPostComment).isEnabled)
    }

    @Test
    fun theCommentSheetClosedBeforeTheServerAnswers() {
        signUp()
        val id = NoteAPI.addNote(11, NotePrivacyType.PUBLIC, "A note whose comment sheet is closed early").execute().body()!!.publicId
        val details = openDetails(id)
        // Closed while its first page loads.
        details.close(openComments(details))
        // The first page's answer now arrives after the sheet is gone, and the test only needs
        // nothing to throw.
        settle()

        // Closed right after posting: the comment still counts on the note.
        var sheet = openComments(details)
        // The empty-state title shows that the first page has come back before anything is posted.
        assertTrue(await { sheet.requireView().findViewById<TextView>(R.id.commentsTitle).text == "Tiada komen" })
        sheet.requireView().findViewById<EditText>(R.id.writeCommentInput).setText("Posted as the sheet closes")
        sheet.requireView().findViewById<View>(R.id.buttonPostComment).performClick()
        details.close(sheet)
        // Closing straight after posting still lets the reply update the counter on the details
        // screen.
        assertTrue(await { details.comments() == "1 komen" })

        // Closed right after deleting it.
        sheet = openComments(details)
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertTrue(await { list.texts(R.id.text_comment_text) == listOf("Posted as the sheet closes") })
        list.getChildAt(0).findViewById<View>(R.id.background).performClick()
        choosePopupItem("Hapus")
        // The delete is confirmed and the sheet closed with no looper run in between, so the
        // delete is answered after the sheet is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        details.close(sheet)
        // The counter still drops back once the delete is answered.
        assertTrue(await { details.comments() == "0 komen" })
    }

    @Test
    fun aCommentPageThatFailsIsAskedForAgain() {
        signUp()
        val id = NoteAPI.addNote(11, NotePrivacyType.PUBLIC, "A note with eleven comments").execute().body()!!.publicId
        repeat(11) { CommentNoteAPI.addComment(id, "Comment ${it + 1}").execute() }
        val sheet = openComments(openDetails(id))
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycleView)
        // The first load holds five of the eleven comments.
        assertTrue(await { sheet.adapter!!.itemCount == 5 })
        ShadowToast.reset()
        // Status 0 drops the connection with no answer, so the request for the next page fails and
        // the sheet has to ask for it again when scrolled.
        failing("comment_notes", status = 0) {
            list.scrollBy(0, 5000)
            assertTrue(await { ShadowToast.getTextOfLatestToast() == "Ralat diluar jangkaan" })
        }
        // Scrolling on brings all eleven, the failed page among them.
        assertTrue(await { list.scrollBy(0, -5000); list.scrollBy(0, 5000); sheet.adapter!!.itemCount == 11 })
    }
}
