package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastCompanionModel
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware

/**
 * Draws a companion, hidden until show; init must come before load.
 */
internal interface CompanionRenderer : Destroyable, LifecycleAware {
    /**
     * Must precede load. Without it, clicks reach no interactor and show draws no close button.
     */
    fun init(options: VastAdConfig, companionInteractor: CompanionInteractor)

    /**
     * The controller bounds this call with its own timeout.
     */
    suspend fun load(companion: VastCompanionModel): Result<Unit, String>

    /** Shows the loaded companion; its close button becomes clickable after closeDelayMillis. */
    fun show(closeDelayMillis: Long)
}

/**
 * Callbacks the companion renderer invokes on user actions.
 */
internal interface CompanionInteractor {
    /** url is the address an HTML companion navigated to; null for a click on an image. */
    fun onClick(url: String?)
    /**
     * Close button pressed; the controller turns it into Dismiss.
     */
    fun onClose()
    fun onPrivacyClick()
}
