/*
 * Shows a scrolling list of explanation entries for one rule, picked by a string id carried in the
 * intent extra "rule_id". The companion's open builds that intent, and onCreate reads the same key
 * back. onCreate then titles the action bar through convertTajwidName, attaches a vertical
 * RecyclerView to a new TajwidExplainationAdapter and feeds it a fixed, id-specific series of
 * title and description string resource pairs. The Up arrow in the action bar closes the screen
 * through onOptionsItemSelected.
 */
package my.sydario.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import kotlinx.android.synthetic.main.activity_tajwid_explaination.*
import my.sydario.R
import my.sydario.Utils.convertTajwidName
import my.sydario.adapters.TajwidExplainationAdapter
import my.sydario.models.TajwidExplanation

class TajwidExplainationActivity : LocalizationActivity() {

    /**
     * Nullable because it can only be built once the activity exists; it is assigned in onCreate
     * before any addTajwid call, which is why those calls use safe calls.
     */
    private var adapter: TajwidExplainationAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tajwid_explaination)


        // Null when the activity is started without the extra, for example not through open; both
        // the title and the list contents below tolerate that case.
        val ruleId = intent.getStringExtra("rule_id")

        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            // With a null id the let yields null, so the title is set to null rather than to a
            // converted rule name.
            actionbar.title = ruleId?.let { convertTajwidName(it, this) }
        }

        // Vertical and not reversed, so entries appear top to bottom in the order they are passed
        // to addTajwid.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleView.layoutManager = layoutManager

        // The adapter is attached to the view before any entries are passed to it, so every entry
        // reaches it after the RecyclerView already holds it.
        adapter = TajwidExplainationAdapter(this)
        recycleView.adapter = adapter

        // The when compares exact strings, so an id such as "05" or " 5" matches no branch; a null
        // id skips the whole block and leaves the list empty.
        ruleId?.let {
            when (ruleId) {
                "1" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_1a_title), getString(R.string.tajwid_explanation_rule_1a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_1b_title), getString(R.string.tajwid_explanation_rule_1b_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_1c_title), getString(R.string.tajwid_explanation_rule_1c_description)))
                }
                "2" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_2a_title), getString(R.string.tajwid_explanation_rule_2a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_2b_title), getString(R.string.tajwid_explanation_rule_2b_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_2c_title), getString(R.string.tajwid_explanation_rule_2c_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_2d_title), getString(R.string.tajwid_explanation_rule_2d_description)))
                }
                "3" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_3a_title), getString(R.string.tajwid_explanation_rule_3a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_3b_title), getString(R.string.tajwid_explanation_rule_3b_description)))
                }
                "4" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_4a_title), getString(R.string.tajwid_explanation_rule_4a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_4b_title), getString(R.string.tajwid_explanation_rule_4b_description)))
                }
                "5" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_5a_title), getString(R.string.tajwid_explanation_rule_5a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_5b_title), getString(R.string.tajwid_explanation_rule_5b_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_5c_title), getString(R.string.tajwid_explanation_rule_5c_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_5d_title), getString(R.string.tajwid_explanation_rule_5d_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_5e_title), getString(R.string.tajwid_explanation_rule_5e_description)))
                }
                "6" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_6a_title), getString(R.string.tajwid_explanation_rule_6a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_6b_title), getString(R.string.tajwid_explanation_rule_6b_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_6c_title), getString(R.string.tajwid_explanation_rule_6c_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_6d_title), getString(R.string.tajwid_explanation_rule_6d_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_6e_title), getString(R.string.tajwid_explanation_rule_6e_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_6f_title), getString(R.string.tajwid_explanation_rule_6f_description)))
                }
                "7" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_7a_title), getString(R.string.tajwid_explanation_rule_7a_description)))
                }
                "8" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_8a_title), getString(R.string.tajwid_explanation_rule_8a_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_8b_title), getString(R.string.tajwid_explanation_rule_8b_description)))
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_8c_title), getString(R.string.tajwid_explanation_rule_8c_description)))
                }
                "9" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_9a_title), getString(R.string.tajwid_explanation_rule_9a_description)))
                }
                "10" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_10a_title), getString(R.string.tajwid_explanation_rule_10a_description)))
                }
                "11" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_11a_title), getString(R.string.tajwid_explanation_rule_11a_description)))
                }
                "12" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_12a_title), getString(R.string.tajwid_explanation_rule_12a_description)))
                }
                "13" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_13a_title), getString(R.string.tajwid_explanation_rule_13a_description)))
                }
                "14" -> {
                    adapter?.addTajwid(ruleId, TajwidExplanation(getString(R.string.tajwid_explanation_rule_14a_title), getString(R.string.tajwid_explanation_rule_14a_description)))
                }
                else -> {}
            }
        }
    }

    companion object {

        /**
         * Entry point for this screen: the rule string is stored under "rule_id", the same key
         * onCreate reads, so the two must change together.
         */
        fun open(context: Context, rule: String) {
            val intent = Intent(context, TajwidExplainationActivity::class.java)
            intent.putExtra("rule_id", rule)
            context.startActivity(intent)
        }

    }

    /**
     * android.R.id.home is the Up arrow turned on by setDisplayHomeAsUpEnabled in onCreate;
     * finishing returns to the previous screen and reports the event as handled, while every other
     * item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
