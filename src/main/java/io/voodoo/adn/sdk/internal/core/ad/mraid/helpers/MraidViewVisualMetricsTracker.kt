/*
 * Tracks an attached MraidWebView's visibility and layout bounds and publishes them as StateFlows
 * for observers. attachView registers a layout listener, moving it off any earlier view, and
 * publishes visibility at once. Each layout change cancels the pending update and, after 200 ms on
 * the main dispatcher, republishes visibility and then writes the new bounds into the single
 * shared MraidScreenMetrics. destroy cancels pending work and unregisters the listener.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.view.View
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class MraidViewVisualMetricsTracker(context: Context) : Destroyable {

    private val scope = CoroutineScope(Dispatchers.Main)
    private var updateJob: Job? = null

    private var mraidView: MraidWebView? = null

    // Debounces layout changes before publishing visibility and rects
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
        updateJob?.cancel()
        // Only the last of several layout changes within 200 ms gets published, because each new
        // change cancels the job still waiting.
        updateJob = scope.launch {
            delay(200)
            updateVisibility()
            updateRects(left, top, right, bottom)
        }
    }

    class MraidScreenMetricsEvent(val value: MraidScreenMetrics)

    private val _visibilityEvent = MutableStateFlow(false)
    val visibilityEvent: StateFlow<Boolean> = _visibilityEvent

    private val _screenMetrics = MraidScreenMetrics(context.applicationContext)

    private val _screenMetricsEvent = MutableStateFlow(MraidScreenMetricsEvent(_screenMetrics))
    val screenMetricsEvent: StateFlow<MraidScreenMetricsEvent> = _screenMetricsEvent


    internal fun updateRects(left: Int, top: Int, right: Int, bottom: Int) {
        _screenMetrics.updateRects(left, top, right, bottom)
        // A new wrapper is needed on each update because the metrics object is shared and mutated
        // in place; MraidScreenMetricsEvent is not a data class, so every new instance differs
        // from the old one and the StateFlow emits it.
        _screenMetricsEvent.value = MraidScreenMetricsEvent(
            _screenMetrics
        )
    }

    internal fun updateVisibility() {
        _visibilityEvent.value = isVisible()
    }

    fun attachView(view: MraidWebView) {
        // Removing from the previous view first also keeps a repeated attach of the same view from
        // registering the listener twice.
        runCatching { mraidView?.removeOnLayoutChangeListener(layoutChangeListener) }
        mraidView = view
        mraidView?.addOnLayoutChangeListener(layoutChangeListener)
        updateVisibility()
    }

    override fun destroy() {
        updateJob?.cancel()
        mraidView?.removeOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * GONE, INVISIBLE and having no attached view all count as not visible; only the view's own
     * flag is checked, not its parents'.
     */
    fun isVisible(): Boolean = mraidView?.visibility == View.VISIBLE
    fun screenMetrics(): MraidScreenMetrics = _screenMetrics

}
