/*
 * Defines the render settings and behaviour flags of a VAST fullscreen ad, and builds them from
 * the layout config of FullscreenAdData. from fills each button, color and delay with the layout's
 * value or a shared default. It derives the feature flags from whether the layout names the
 * matching element. The companion renderer and controller read the background, the privacy and
 * close buttons, the close delay and the privacy URL from the result.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.model

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BACKGROUND_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_TEXT_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_CLOSE_DELAY_SECONDS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_CTA_BUTTON_BGD
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_CTA_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_PLAYER_PROGRESS_COLOR
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewIcons
import io.voodoo.adn.sdk.internal.core.shared.model.closeButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.model.infoButtonFrom
import io.voodoo.adn.sdk.internal.core.shared.model.skipButtonFrom
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize

/**
 * Visual settings for each on-screen element; VastAdConfig.from fills every field, so none is ever
 * null.
 */
internal class VastAdRender(
    val backgroundColor: Int,
    val privacyButton: IconButtonRender,
    val muteButton: IconButtonRender,
    val skipButton: CountdownButtonRender,
    val closeButton: CountdownButtonRender,
    val ctaButton: TextButtonRender,
    val progressBar: VastProgressBarRender,
)

/**
 * Tint color of the playback progress bar.
 */
internal class VastProgressBarRender(val tint: Int)

/**
 * How the VAST screen looks and behaves. The skip, close and privacy buttons are always shown; the
 * mute button, the call-to-action and the progress bar only when the layout config names them.
 * The video starts with sound.
 */
internal class VastAdConfig(
    val render: VastAdRender,
    val canMute: Boolean,
    val isMute: Boolean,
    val skipEnabled: Boolean,
    val skipDelaySeconds: Int,
    val closeDelaySeconds: Int,
    val ctaEnabled: Boolean,
    val progressBarEnabled: Boolean,
    val forceSkip: Boolean,
    val privacyUrl: String?,
) {
    companion object {
        /**
         * with makes the layout config's properties readable unqualified; data itself is used only
         * for privacyUrl.
         */
        fun from(data: FullscreenAdData): VastAdConfig = with(data.layoutConfig) {
            // A layout whose mute button has no size or color yields canMute true and a MEDIUM,
            // bottom-left icon in DEFAULT_BUTTON_COLOR. A layout without learnMoreButton gives
            // ctaEnabled false, yet still builds a default bottom-right ctaButton render. A
            // missing skip delay falls back to DEFAULT_CLOSE_DELAY_SECONDS, the same default as
            // the close delay. A missing forceSkip counts as false.
            VastAdConfig(
                render = VastAdRender(
                    backgroundColor = backgroundColor ?: DEFAULT_BACKGROUND_COLOR,
                    privacyButton = infoButtonFrom(informationButton),
                    // The privacy button takes the top-left corner by default, so mute goes below.
                    muteButton = IconButtonRender(
                        size = (muteButton?.size ?: AdButtonSize.MEDIUM).value,
                        tint = muteButton?.color ?: DEFAULT_BUTTON_COLOR,
                        alignment = (muteButton?.position ?: AdButtonPosition.BOTTOM_LEFT).value,
                        margins = DEFAULT_BUTTON_MARGINS,
                        icons = ViewIcons(R.drawable.adn__ic_volume_up, R.drawable.adn__ic_volume_off),
                    ),
                    skipButton = skipButtonFrom(skipButton),
                    closeButton = closeButtonFrom(closeButton),
                    ctaButton = TextButtonRender(
                        textSize = DEFAULT_BUTTON_TEXT_SIZE,
                        tint = learnMoreButton?.color ?: DEFAULT_BUTTON_COLOR,
                        backgroundTint = learnMoreButton?.backgroundColor ?: DEFAULT_CTA_BUTTON_BGD,
                        alignment = (learnMoreButton?.position ?: AdButtonPosition.BOTTOM_RIGHT).value,
                        margins = DEFAULT_CTA_BUTTON_MARGINS,
                    ),
                    progressBar = VastProgressBarRender(progressbar?.color ?: DEFAULT_PLAYER_PROGRESS_COLOR),
                ),
                canMute = muteButton != null,
                isMute = false,
                skipEnabled = true,
                skipDelaySeconds = skipButton?.delay?.value ?: DEFAULT_CLOSE_DELAY_SECONDS,
                closeDelaySeconds = closeButton?.delay?.value ?: DEFAULT_CLOSE_DELAY_SECONDS,
                ctaEnabled = learnMoreButton != null,
                progressBarEnabled = progressbar != null,
                forceSkip = forceSkip ?: false,
                privacyUrl = data.privacyUrl,
            )
        }
    }
}
