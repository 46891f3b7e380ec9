/*
 * Shows a VAST full-screen ad through a suspending call and sends its events through a Flow.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import kotlinx.coroutines.flow.Flow

internal interface VastFullscreenAdController : Destroyable {

    val event: Flow<VastFullscreenAdEvent>

    suspend fun show()

}
