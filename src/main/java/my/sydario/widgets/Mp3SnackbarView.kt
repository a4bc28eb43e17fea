/*
 * A ConstraintLayout that inflates the mp3 layout into itself and exposes its message text, seek
 * bar, time texts and control buttons as public fields, so outside code can fill them and attach
 * listeners. It also implements material's ContentViewCallback, so a snackbar-style container can
 * host it and call animateContentIn and animateContentOut when the content is shown and hidden.
 */
package my.sydario.widgets

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.ContentViewCallback
import my.sydario.R

class Mp3SnackbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ContentViewCallback {

    lateinit var messageText: TextView
    lateinit var stopButton: ImageView
    lateinit var playButton: ImageView
    lateinit var repeatButton: ImageView
    lateinit var seekBar: SeekBar
    lateinit var startText: TextView
    lateinit var endText: TextView
    lateinit var skipBack: ImageView
    lateinit var skipForward: ImageView
    lateinit var buttonPrevious: ImageView
    lateinit var buttonNext: ImageView

    init {
        // Passing this as the root attaches the layout's children to this view, so it must run
        // before the findViewById calls below, which would otherwise find nothing.
        View.inflate(context, R.layout.layout_mp3, this)
        // This lets child views draw into this layout's padding area instead of being clipped at
        // it.
        clipToPadding = false
        messageText = findViewById(R.id.text_message)
        stopButton = findViewById(R.id.button_stop)
        playButton = findViewById(R.id.button_play)
        repeatButton = findViewById(R.id.button_repeat)
        seekBar = findViewById(R.id.seek_bar)
        startText = findViewById(R.id.text_start)
        endText = findViewById(R.id.text_end)
        skipBack = findViewById(R.id.button_skip_back)
        skipForward = findViewById(R.id.button_skip_forward)
        buttonPrevious = findViewById(R.id.button_previous)
        buttonNext = findViewById(R.id.button_next)
    }

    // ContentViewCallback methods
    override fun animateContentIn(delay: Int, duration: Int) {
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.setDuration(500)
        animatorSet.start()
    }

    override fun animateContentOut(delay: Int, duration: Int) {

    }

}
