/*
 * Exercises the hafiz profile screens end to end under Robolectric. Each test signs up first, so
 * HafizSettings holds the current user's name, and then seeds notes or activity through the app's
 * own NoteAPI and ActivityUtils. The test then opens HafizDetailsActivity through openProfile and
 * checks the header, the paged note list and the radar chart. Editing goes through
 * EditProfileActivity, and its results are read back both from HafizSettings and from a newly
 * opened profile. The last test signs up a second time, so the first user's profile is seen by
 * someone else.
 */
package my.sydario.account

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.RadarChart
import my.sydario.R
import my.sydario.Utils.ActivityUtils
import my.sydario.Utils.HafizSettings
import my.sydario.await
import my.sydario.settle
import my.sydario.models.Hafiz
import my.sydario.models.NotePrivacyType
import my.sydario.networking.api.NoteAPI
import my.sydario.screens.navigation.EditProfileActivity
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.shot
import my.sydario.viewmodels.HafizActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.Locale

/** Jobs 21 and 22: one's own profile with notes, paging and the weekly chart; editing it; another's profile. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class ProfileTest {

    /**
     * Starts HafizDetailsActivity from a host through its own open helper and returns the activity
     * that was started; callers still await the loaded views before reading them.
     */
    private fun openProfile(name: String): HafizDetailsActivity {
        val host = host()
        HafizDetailsActivity.open(host, name)
        return opened(HafizDetailsActivity::class.java, host)
    }

    @Test
    fun ownProfileShowsHeaderNotesWithPagingAndWeeklyChart() {
        signUp()
        val name = HafizSettings.hafizUserName
        // Eleven notes is more than the first page holds (five arrive first), so the other six can
        // only come from later page requests.
        for (i in 1..11) NoteAPI.addNote(9, NotePrivacyType.PRIVATE, "Note number $i on this verse, long enough").execute()
        // Last week's Sunday, the day before this week's Monday, on a phone whose weeks start on Sunday
        val lastSunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusDays(1)
        // Two activity records: today with 30.0 and last week's Sunday with 15.0. The chart values
        // checked below, 100 and 50, keep the same 2:1 ratio.
        ActivityUtils.processActivities("""[{"date":"${SimpleDateFormat("dd/MM/yyyy", Locale.US).format(java.util.Date())}","time_spent":30.0},""" +
            """{"date":"${lastSunday.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))}","time_spent":15.0}]""")
        // The default locale is switched to US only for the chart checks and put back before the
        // screenshot.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)

        val profile = openProfile(name)
        // Only the first page is loaded at this point.
        assertTrue(await { profile.controller.notes().size == 5 })
        // The trailing space appears only on one's own profile; another user's header has none.
        assertEquals("@$name ", profile.findViewById<TextView>(R.id.text_user_name).text.toString())
        val thisWeek = profile.findViewById<RadarChart>(R.id.chart).data!!.dataSets[1].entries
        // Maps Calendar's Sunday=1..Saturday=7 onto a Monday-first index: Monday gives (2+5)%7 =
        // 0, Saturday gives 12%7 = 5, Sunday gives 6%7 = 6.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        assertEquals(100f, thisWeek[today].y)
        // Data set 0 is last week, and index 6 is Sunday under the same Monday-first mapping,
        // which holds the 15.0 record.
        assertEquals(50f, profile.findViewById<RadarChart>(R.id.chart).data!!.dataSets[0].entries[6].y)
        Locale.setDefault(locale)
        shot(profile, "account-profile")

        // The chart row bound again in a new view, as the list makes one when it needs it, is set up in full.
        val adapter = profile.controller.adapter
        // The chart row is found by its model type in the adapter's model list, not by a fixed
        // position.
        val position = adapter.copyOfModels.indexOfFirst { it is HafizActivityViewModel }
        // A new holder bound outside the list shows that binding alone sets the marker and the
        // x-axis formatter, without relying on state left in the already shown view.
        val holder = adapter.createViewHolder(profile.findViewById(R.id.recycleView), adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        val chart = holder.itemView.findViewById<RadarChart>(R.id.chart)
        assertTrue(chart.marker != null && chart.xAxis.valueFormatter != null)

        // A later page that fails is asked for again: scrolling on brings all eleven.
        val list = profile.findViewById<RecyclerView>(R.id.recycleView)
        // Scrolling to the end while note requests fail makes the next page request fail inside
        // this block.
        failing("notes", status = 0) {
            list.scrollBy(0, 5000)
            settle()
        }
        // Each retry scrolls back and forth, so the list reaches its end again and asks for the
        // page anew, until all eleven notes are held.
        assertTrue(await { list.scrollBy(0, -5000); list.scrollBy(0, 5000); profile.controller.notes().size == 11 })
    }

    @Test
    fun editProfileChangesFieldsAndPhoto() {
        signUp()
        val profile = openProfile(HafizSettings.hafizUserName)
        // The header is filled asynchronously, so the click waits for it.
        assertTrue(await { profile.findViewById<TextView>(R.id.text_user_name) != null })
        // Tapping the user name on one's own profile opens EditProfileActivity.
        profile.findViewById<TextView>(R.id.text_user_name).performClick()
        val edit = opened(EditProfileActivity::class.java, profile)
        edit.findViewById<EditText>(R.id.originInput).setText("Kedah")
        edit.findViewById<EditText>(R.id.livingInput).setText("Ipoh")
        edit.findViewById<EditText>(R.id.workingInput).setText("Guru")
        edit.findViewById<EditText>(R.id.descriptionInput).setText("Hafal juz 30")
        // The photo area opens a picker, which answerPicker feeds with the small test image.
        edit.findViewById<View>(R.id.userImageLayout).performClick()
        answerPicker(edit, smallImage())
        shot(edit, "account-edit-profile")
        edit.findViewById<View>(R.id.buttonSave).performClick()
        // The success toast marks a finished save; HafizSettings and the closing of the profile
        // are checked only after it.
        assertTrue(await { ShadowToast.getTextOfLatestToast() == edit.getString(R.string.profile_success_update) })
        assertEquals("Kedah", HafizSettings.hafizOrigin)
        assertTrue(profile.isFinishing)
        // The picked 200x100 picture was scaled to fit MAX_PHOTO_SIZE before the upload.
        val uploaded = URL(HafizSettings.profilePicture).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        // 200x100 becomes 1024x512, so both sides are scaled by 5.12 and the 2:1 ratio is kept.
        assertEquals(1024 to 512, bitmap.width to bitmap.height)

        // A newly opened profile must show the saved fields, not just the edit screen's inputs.
        val again = openProfile(HafizSettings.hafizUserName)
        assertTrue(await { again.findViewById<TextView>(R.id.text_info) != null })
        // Origin, living place and work are joined in that order with " • ".
        assertEquals("Kedah • Ipoh • Guru", again.findViewById<TextView>(R.id.text_info).text.toString())
        assertEquals("Hafal juz 30", again.findViewById<TextView>(R.id.text_about_me).text.toString())
    }

    /**
     * A failing hafiz/me call shows the general error both for a save without a photo and for one
     * with a picked photo, and the dialog is hidden afterwards.
     */
    @Test
    fun aGatewayPageOnSavingTheProfileShowsTheGeneralError() {
        signUp()
        val host = host()
        // The edit screen is opened directly with an empty Hafiz, not through the profile header.
        EditProfileActivity.open(host, Hafiz())
        val edit = opened(EditProfileActivity::class.java, host)
        val failed = edit.getString(R.string.general_error_failed)
        failing("hafiz/me") {
            edit.findViewById<View>(R.id.buttonSave).performClick()
            assertTrue(await { ShadowToast.getTextOfLatestToast() == failed })
            // Resetting the toasts stops the second await from matching the first failure's toast.
            ShadowToast.reset()
            edit.findViewById<View>(R.id.userImageLayout).performClick()
            answerPicker(edit, smallImage())
            edit.findViewById<View>(R.id.buttonSave).performClick()
            assertTrue(await { ShadowToast.getTextOfLatestToast() == failed })
        }
        // After both failures the latest dialog must not still be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anotherUsersProfileShowsOnlyPublicNotesAndNoOwnerParts() {
        signUp()
        val owner = HafizSettings.hafizUserName
        // One public and one private note belong to the first user. The next signUp switches
        // HafizSettings to a second user, who then opens the first user's profile.
        NoteAPI.addNote(9, NotePrivacyType.PUBLIC, "A public note that anyone may read").execute()
        NoteAPI.addNote(9, NotePrivacyType.PRIVATE, "A private note only for its writer").execute()
        signUp()
        val profile = openProfile(owner)
        assertTrue(await { profile.controller.notes().isNotEmpty() })
        // Settling after the first note arrives gives the private note time to show up if the list
        // let it through, so the single-item check below means something.
        settle()
        assertEquals(listOf("A public note that anyone may read"), profile.controller.notes().map { it.text })
        assertEquals("@$owner", profile.findViewById<TextView>(R.id.text_user_name).text.toString())
        // Owner-only parts are absent: no chart row at all, and the more button is gone.
        assertNull(profile.findViewById<View>(R.id.chart))
        assertEquals(View.GONE, profile.findViewById<View>(R.id.button_more).visibility)
    }
}
