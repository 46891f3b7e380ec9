package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import kotlinx.coroutines.flow.Flow

/**
 * The end card shown after the video: loaded while the video plays, shown after it.
 */
internal interface CompanionController : Destroyable {
    /**
     * Collect before load or show: events sent while nobody collects are lost.
     */
    val event: Flow<VastCompanionEvent>

    /**
     * show waits for this to finish, so show never returns unless load runs.
     */
    suspend fun load()

    /** LOADING until load has finished, then SUCCESS or FAIL. */
    fun renderingState(): RenderState

    /** Waits for a running load; a companion that failed to load dismisses the ad instead. */
    suspend fun show()

    /** The user clicked the video: the companion's close button is enabled at once. */
    fun onLinearClickThrough()
}
