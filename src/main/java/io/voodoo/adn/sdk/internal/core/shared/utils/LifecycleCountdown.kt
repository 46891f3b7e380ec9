/*
 * Ticks a StateFlow of remaining milliseconds down on the main thread. start launches one loop,
 * which repeatOnLifecycle cancels when the lifecycle drops below RESUMED and restarts on resume. A
 * delay cut short by a pause starts over on resume. destroy cancels the loop, and collectors read
 * timeLeft.
 */
package io.voodoo.adn.sdk.internal.core.shared.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Counts down from initialTime to 0 in steps of interval (milliseconds), only while the lifecycle is
 * at least resumed.
 */
internal class LifecycleCountdown(
    initialTime: Long,
    private val interval: Long,
    private val lifecycle: Lifecycle,
) : Destroyable {

    private val scope = CoroutineScope(Dispatchers.Main)
    private var job: Job? = null

    private val _timeLeft = MutableStateFlow(initialTime.coerceAtLeast(0))
    val timeLeft: StateFlow<Long> = _timeLeft

    fun start() {
        // A second start is ignored. After destroy the job stays set, so the countdown cannot
        // restart.
        if (job != null) return
        job = scope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (_timeLeft.value > 0) {
                    delay(interval)
                    // The last step is clamped: 2500 with an interval of 1000 goes 1500, 500, 0,
                    // and the loop then ends.
                    _timeLeft.value = (_timeLeft.value - interval).coerceAtLeast(0)
                }
            }
        }
    }

    override fun destroy() {
        scope.cancel()
    }
}
