package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * Loads a composite ad and runs it on the screen that attached its renderer.
 */
internal interface CompositeFullscreenAdController : Destroyable {
    /**
     * Collected by the screen before it calls show.
     */
    val event: Flow<CompositeFullscreenAdEvent>

    /** An ActivityInfo.SCREEN_ORIENTATION_* value, null to keep the current one. */
    fun adOrientation(): Int?
    fun attachRender(adRender: CompositeFullscreenAdRenderer)
    /**
     * Checked before the screen builds anything; false closes it with onShowError.
     */
    fun canShow(): Boolean
    /**
     * The Failure carries a message string for onLoadError.
     */
    suspend fun load(): Result<Unit, String>
    suspend fun show()
}
