/*
 * Exposes a linear ad's current playback position, a stream of ad events and the playing state,
 * and starts display through the suspending show call.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal interface LinearController : Destroyable, LinearInteractor {
    val playerPositionMillis: Int
    val event: Flow<VastLinearEvent>
    val isPlaying: StateFlow<Boolean>

    suspend fun show()
}
