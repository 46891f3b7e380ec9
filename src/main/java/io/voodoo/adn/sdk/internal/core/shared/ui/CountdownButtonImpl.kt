/*
 * Drives a ConstraintLayout button that cannot be clicked while a countdown runs and becomes
 * clickable when the time left reaches zero. Call registerLifeCycle before setCountdown, because
 * the LifecycleCountdown is built from that lifecycle. Call setCountdown before startCountdown or
 * cancelCountDown. Each timeLeft value is collected on a main-thread scope and passed to
 * onCountDownChange, which updates the progress bar, text or icon for the chosen render mode.
 * render applies colours and sizes and stores the click ratio that later resizes the click zone.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.model.ViewClickRatio
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleCountdown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Click ratios above this fraction have a margin taken off in resizeClickableZone.
 */
private const val PERCENT_40 = 0.4f

internal class CountdownButtonImpl(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), CountdownButton {

    /**
     * The flow collection started in setCountdown runs here on the main thread, so view updates
     * need no thread switch; destroy cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var countdown: LifecycleCountdown? = null
    private lateinit var activityLifecycle: Lifecycle
    /**
     * Set only by setCountdown and read by onCountDownChange, so calling cancelCountDown before
     * setCountdown throws on the uninitialised lateinit property.
     */
    private lateinit var countdownRenderMode: CountdownRenderMode
    override val viewId: Int
        get() = id

    /**
     * Inflation must come before the findViewById initialisers below, because Kotlin runs property
     * initialisers and init blocks in declaration order.
     */
    init {
        inflate(context, R.layout.adn__view_countdown_button, this)
    }

    private val progressBar: ProgressBar = findViewById(R.id.adn__countdownButtonProgress)
    private val iconView: ImageView = findViewById(R.id.adn__countdownButtonIcon)
    private val textView: TextView = findViewById(R.id.adn__countdownButtonText)
    private val clickableZone: View = findViewById(R.id.adn__countdownClickZone)
    private var clickRatio: ViewClickRatio? = null

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        activityLifecycle = lifecycle
    }

    override fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    override fun setTag(key: String) {
        clickableZone.tag = key
    }

    /**
     * setOnClickListener also marks the zone clickable, so calling this after setCountdown allows
     * clicks before the countdown ends.
     */
    override fun setOnClick(onClick: () -> Unit) {
        clickableZone.setOnClickListener {
            onClick()
        }
    }

    override fun destroy() {
        scope.cancel()
        countdown?.destroy()
        countdown = null
    }

    override fun startCountdown() {
        countdown?.start()
    }

    override fun cancelCountDown() {
        // The countdown is stopped but the field keeps it; the forced zero update then shows the
        // end state and makes the zone clickable at once.
        countdown?.destroy()
        onCountDownChange(0)
    }

    private fun onCountDownChange(timeLeft: Long) {
        when (countdownRenderMode) {
            // progressBar.max is initialTime, so the bar empties as time runs out, for example
            // from 5000 of 5000 down to 0.
            CountdownRenderMode.PROGRESS_ICON -> progressBar.progress = timeLeft.toInt()
            CountdownRenderMode.TEXT_ICON -> {
                // Remaining time is shown as converted by millisToSecond; at zero the text is
                // hidden and the icon shown instead.
                if (timeLeft > 0) {
                    textView.text = timeLeft.millisToSecond().toString()
                } else {
                    textView.visibility = GONE
                    iconView.visibility = VISIBLE
                }
            }
            CountdownRenderMode.INVISIBLE_ICON -> {
                if (timeLeft == 0L) {
                    iconView.visibility = VISIBLE
                }
            }
            CountdownRenderMode.NO_COUNT_DOWN -> Unit
        }
        // In every mode, clicks are accepted only when the time left is exactly zero.
        clickableZone.isClickable = timeLeft == 0L
    }

    override fun render(render: CountdownButtonRender) {
        // Any failure, such as a missing drawable resource, is swallowed and can leave the views
        // partly styled.
        runCatching {
            iconView.setImageResource(render.icons.primary)
            iconView.imageTintList = ColorStateList.valueOf(render.tint)
            textView.setTextColor(render.tint)
            textView.setTextSize(render.textSize.toFloat())
            progressBar.progressTintList = ColorStateList.valueOf(render.progressTint)
            // Kept so setClickSizeRatioAfterClick can later apply its valueAfterClick.
            clickRatio = render.clickSizeRatio
            resizeClickableZone(render.clickSizeRatio.value)
        }
    }

    override fun setClickSizeRatioAfterClick() {
        // Does nothing before render or when no after-click value is set.
        clickRatio?.valueAfterClick?.let { resizeClickableZone(it) }
    }

    /**
     * For example, 0.3 is kept as is, while 0.6 exceeds 0.4 and becomes 0.6 minus
     * CLICKABLE_MARGIN_PERCENT before resizeChild applies it to both width and height.
     */
    private fun resizeClickableZone(value: Float) {
        // keep a margin around larger clickable zones
        val clickableSize = if (value > PERCENT_40) value - CLICKABLE_MARGIN_PERCENT else value
        resizeChild(clickableZone, clickableSize)
    }

    /**
     * Only adds the red background; passing false later does not remove it.
     */
    override fun setDebuggable(debugEnabled: Boolean) {
        if (debugEnabled) {
            // clickableZone color = red to debug
            clickableZone.setBackgroundColor(Color.RED)
        }
    }

    override fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode) {
        countdownRenderMode = renderMode
        // The new countdown is tied to the registered lifecycle, and its timeLeft flow is
        // collected for as long as scope is alive.
        countdown = LifecycleCountdown(
            initialTime, renderMode.timeInterval, activityLifecycle
        ).also { lc ->
            lc.timeLeft.onEach { onCountDownChange(it) }.launchIn(scope)
        }

        when (renderMode) {
            CountdownRenderMode.PROGRESS_ICON -> {
                // ProgressBar works in Int, so the initial time is truncated with toInt.
                progressBar.max = initialTime.toInt()
                progressBar.isVisible = true
                iconView.isVisible = true
            }
            CountdownRenderMode.TEXT_ICON -> {
                textView.isVisible = true
            }
            CountdownRenderMode.INVISIBLE_ICON -> {
                // The icon stays hidden until onCountDownChange receives zero.
                iconView.isVisible = false
            }
            CountdownRenderMode.NO_COUNT_DOWN -> Unit
        }
        // Clicks stay disabled until the first zero update arrives.
        clickableZone.isClickable = false
    }
}
