/*
 * Shows the celebration layout and nothing else. Other screens open it through start.
 */
package my.sydario.screens

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import my.sydario.R

/**
 * Thank-you screen shown after a paid donation.
 */
class CelebrationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_celebration)
    }

    companion object {
        /**
         * start does not finish the calling activity.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, CelebrationActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
