/*
 * Signs up a new user through the hafiz/ endpoint, posts seven public notes as that user, then
 * opens MainActivity and reads the Home page's Epoxy models. It checks that the first feed page
 * holds five notes, that scrolling to the end loads more, and that two cards' buttons start their
 * screens. The finally block logs out, so later tests start without a user. clickText and find
 * locate a button by its visible text, then climb to the view that takes the click.
 */
package my.sydario.screens.main.home

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.epoxy.EpoxyRecyclerView
import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.await
import my.sydario.freshEventBus
import my.sydario.settle
import my.sydario.screens.MainActivity
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.screens.page.PagesActivity
import my.sydario.shot
import my.sydario.standIn
import my.sydario.viewmodels.BookmarkViewModel_
import my.sydario.viewmodels.EmptyDataViewModel_
import my.sydario.viewmodels.FeedFunctionsViewModel_
import my.sydario.viewmodels.NoteViewModel_
import my.sydario.viewmodels.SahabatsViewModel_
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import kotlin.random.Random

/** Job 25: the Home page of a signed-in user, its cards and the notes feed with endless paging. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w800dp-h1200dp-mdpi")
class HomeFeedTest {

    @Test
    fun homeShowsBookmarksSahabatsFeaturesAndPagesTheNotesFeed() {
        freshEventBus()
        // A random suffix keeps each run's username and email from clashing with an account made
        // by an earlier run.
        val name = "home" + Random.nextInt(1000000)
        // The sign-up answer is JSON, and its token field is what lets the note posts below be
        // made as this user.
        val token = JSONObject(standIn("POST", "hafiz/", "username=$name&email=$name@example.com&password=password1")).getString("token")
        // Seven notes is more than the five that the first feed page shows, so a second page
        // exists to be fetched.
        repeat(7) { standIn("POST", "note/", "verse_id=1&privacy=public&text=Feed+note+$it+written+by+$name", token) }
        HafizSettings.hafizToken = token
        HafizSettings.hafizUserName = name
        try {
            showsTheFeedOf(name)
        } finally {
            HafizSettings.logOut()
        }
    }

    private fun showsTheFeedOf(name: String) {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val home = main.fragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // copyOfModels is a copy, so the lambda reads it again on each call to see current models.
        val models = { home.controller.adapter.copyOfModels }
        assertTrue(await(20) {
            models().count { it is NoteViewModel_ } == 5 && models().any { it is SahabatsViewModel_ } &&
                models().any { it is BookmarkViewModel_ } && models().any { it is EmptyDataViewModel_ } && models().any { it is FeedFunctionsViewModel_ }
        })
        shot(main, "home-feed")

        // scrolling to the end fetches the next page of the feed
        val list = main.findViewById<EpoxyRecyclerView>(R.id.recycleView)
        // Each poll scrolls a further 2000 pixels until the end is reached. More than five note
        // models means the next page loaded.
        assertTrue(await(20) { list.scrollBy(0, 2000); models().count { it is NoteViewModel_ } > 5 })

        // the notes feature card opens the user's own page
        list.scrollToPosition(models().indexOfFirst { it is FeedFunctionsViewModel_ })
        // This waits with no condition, so the card scrolled to is bound before it is searched.
        await(2) { false }
        clickText(list, main.getString(R.string.popular_feature_notes_title))
        assertEquals(HafizDetailsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // the empty-bookmark button offers the current verse, opened here as a page
        list.scrollToPosition(models().indexOfFirst { it is EmptyDataViewModel_ })
        await(2) { false }
        clickText(list, main.getString(R.string.feed_empty_button_bookmark))
        assertTrue(await { ShadowAlertDialog.getLatestAlertDialog() != null })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(PagesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    private fun clickText(root: View, text: String) {
        var view = find(root) { it is TextView && it.text.toString() == text }
        // The matching TextView may have no listener itself, so the search climbs its parents
        // until one has a listener. If none does, view ends null and the !! fails.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        // The search is depth-first and returns the first match in child order.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
