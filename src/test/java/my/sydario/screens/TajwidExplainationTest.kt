/*
 * Covers TajwidExplainationActivity, reached two ways: from a word in MathuratActivity through its
 * tajwid dialog, and built directly for each rule id from 1 to 14 and for one unknown id.
 * explanations reads each bound row's chip title and explanation text, so rows can be compared
 * with string resources. The per-rule test finds each rule's first title through the resource-name
 * pattern tajwid_explanation_rule_<n>a_title.
 */
package my.sydario.screens

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import my.sydario.R
import my.sydario.await
import my.sydario.screens.mathurat.MathuratActivity
import my.sydario.settle
import my.sydario.shot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The explanation of a tajwid rule, opened from a chip of a word's tajwid dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class TajwidExplainationTest {

    /**
     * Only rows currently laid out as children of the list are read, not every item the adapter
     * holds.
     */
    private fun explanations(screen: Activity): List<Pair<String, String>> {
        val list = screen.findViewById<RecyclerView>(R.id.recycleView)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<Chip>(R.id.button_title).text.toString() to it.findViewById<TextView>(R.id.explanation).text.toString()
        }
    }

    @Test
    fun aWordsTajwidChipOpensItsRulesExplanation() {
        val mathurat = Robolectric.buildActivity(MathuratActivity::class.java).setup().visible().get()
        // This is a lambda so polling can call it again and again. Until the first page has a view
        // and rows, it gives null. Otherwise it finds the first touchable TextView whose trimmed
        // text equals the word.
        val word = { mathurat.pagePagerAdapter.getRegisteredFragment(0).view?.let { page ->
            page.findViewById<RecyclerView>(R.id.recycleView).let { list ->
                (0 until list.childCount).flatMap { row -> list.getChildAt(row).touchables }
                    .filterIsInstance<TextView>().firstOrNull { it.text.toString().trim() == "الله" } } } }
        assertTrue(await { word() != null })
        word()!!.performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        // This takes the first chip in the word's tajwid list. Its click opens rule 12, as the
        // title assert below shows.
        val chip = dialog.findViewById<RecyclerView>(R.id.tajwid_list).getChildAt(0)
        chip.findViewById<View>(R.id.button_title).performClick()

        // The chip's click starts the explanation screen from the Mathurat activity itself.
        val intent = shadowOf(mathurat).nextStartedActivity
        assertEquals(TajwidExplainationActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(TajwidExplainationActivity::class.java, intent).setup().visible().get()
        settle()
        assertEquals(screen.getString(R.string.tajwid_rule_12), screen.supportActionBar!!.title)
        // Rule 12 lists exactly one explanation, entry a, with its title and description.
        assertEquals(listOf(screen.getString(R.string.tajwid_explanation_rule_12a_title) to
                screen.getString(R.string.tajwid_explanation_rule_12a_description)), explanations(screen))
        shot(screen, "tajwid-12")
    }

    @Test
    fun eachRuleListsItsOwnExplanations() {
        val context = RuntimeEnvironment.getApplication()
        // Expected row counts per rule, in order: rule 1 has 3, rule 2 has 4, and rules 9 to 14
        // have 1 each. index + 1 gives the rule id, which is put in the intent as a string.
        val entries = listOf(3, 4, 2, 2, 5, 6, 1, 3, 1, 1, 1, 1, 1, 1)
        for ((index, size) in entries.withIndex()) {
            val rule = "${index + 1}"
            val intent = Intent(context, TajwidExplainationActivity::class.java).putExtra("rule_id", rule)
            val screen = Robolectric.buildActivity(TajwidExplainationActivity::class.java, intent).setup().visible().get()
            settle(2)
            assertEquals("rule $rule", size, screen.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
            // getIdentifier gives 0 when no such resource exists, and getString(0) then throws, so
            // a missing first title fails the test here.
            val first = context.resources.getIdentifier("tajwid_explanation_rule_${rule}a_title", "string", context.packageName)
            assertEquals(context.getString(first), explanations(screen).first().first)
        }
        // Rule id 15 lies past the 14 rules listed above, and the screen shows an empty list for
        // it.
        val unknown = Intent(context, TajwidExplainationActivity::class.java).putExtra("rule_id", "15")
        val none = Robolectric.buildActivity(TajwidExplainationActivity::class.java, unknown).setup().get()
        assertEquals(0, none.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
    }
}
