/*
 * Builds the composite screen's colour, buttons and countdown lengths from the layout config of a
 * FullscreenAdData. from() reads layoutConfig once and passes each button's settings to its
 * matching ...From helper. The colour and both delays fall back to shared defaults when null.
 */
package io.voodoo.adn.sdk.internal.core.ad.composite.render.model

import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BACKGROUND_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_CLOSE_DELAY_SECONDS
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.closeButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.model.infoButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.model.skipButtonFrom

/**
 * How the composite screen looks: the skip button on the main creative, the close button on the
 * next one, each with its countdown in seconds.
 */
internal data class CompositeAdConfig(
    val render: Render,
    val skipDelaySeconds: Int,
    val closeDelaySeconds: Int,
) {
    /**
     * Holds only the look of the screen; the countdown lengths sit beside it in CompositeAdConfig.
     */
    data class Render(
        val backgroundColor: Int,
        val privacyButton: IconButtonRender,
        val skipButton: CountdownButtonRender,
        val closeButton: CountdownButtonRender,
    )

    companion object {
        /**
         * Settings missing from the layout config take the defaults.
         */
        fun from(data: FullscreenAdData): CompositeAdConfig = with(data.layoutConfig) {
            // Both delays fall back to DEFAULT_CLOSE_DELAY_SECONDS when the button or its delay is
            // absent, so skip and close share one default; a present delay value is used as given.
            CompositeAdConfig(
                render = Render(
                    backgroundColor = backgroundColor ?: DEFAULT_BACKGROUND_COLOR,
                    privacyButton = infoButtonFrom(informationButton),
                    skipButton = skipButtonFrom(skipButton),
                    closeButton = closeButtonFrom(closeButton),
                ),
                skipDelaySeconds = skipButton?.delay?.value ?: DEFAULT_CLOSE_DELAY_SECONDS,
                closeDelaySeconds = closeButton?.delay?.value ?: DEFAULT_CLOSE_DELAY_SECONDS,
            )
        }
    }
}
