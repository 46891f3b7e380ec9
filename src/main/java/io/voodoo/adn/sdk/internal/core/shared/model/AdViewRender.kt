/*
 * Turns optional domain button configs into render objects. Each field missing from a config, or
 * every field when the config is null, falls back to a fixed default. Enum settings are passed on
 * through their value property, and a null color falls back to DEFAULT_BUTTON_COLOR.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType

/**
 * Fields fall back one by one, so a config with only a color still gets SIMPLE_CROSS, TOP_RIGHT,
 * MEDIUM and PERCENT_100 for the rest.
 */
internal fun closeButtonFrom(config: CloseButtonConfig?): DefaultCloseButton {
    return DefaultCloseButton(
        mode = (config?.type ?: CloseButtonType.SIMPLE_CROSS).value,
        alignment = (config?.position ?: AdButtonPosition.TOP_RIGHT).value,
        size = (config?.size ?: AdButtonSize.MEDIUM).value,
        clickSizeRatio = (config?.clickableRatio ?: AdButtonClickRatio.PERCENT_100).value,
        tint = config?.color ?: DEFAULT_BUTTON_COLOR
    )
}

/**
 * Differs from closeButtonFrom only in its defaults: PROGRESSBAR_WITH_CLOSE as the type and
 * PERCENT_75_100 as the clickable ratio.
 */
internal fun skipButtonFrom(config: SkipButtonConfig?): DefaultSkipButton {
    return DefaultSkipButton(
        mode = (config?.type ?: SkipButtonType.PROGRESSBAR_WITH_CLOSE).value,
        alignment = (config?.position ?: AdButtonPosition.TOP_RIGHT).value,
        size = (config?.size ?: AdButtonSize.MEDIUM).value,
        tint = config?.color ?: DEFAULT_BUTTON_COLOR,
        clickSizeRatio = (config?.clickableRatio ?: AdButtonClickRatio.PERCENT_75_100).value
    )
}

/**
 * Reads only size, color and position, and position defaults to TOP_LEFT. The privacy render has
 * no mode or click ratio to fill.
 */
internal fun infoButtonFrom(config: AdButtonConfig?): DefaultPrivacyButton {
    return DefaultPrivacyButton(
        size = (config?.size ?: AdButtonSize.MEDIUM).value,
        tint = config?.color ?: DEFAULT_BUTTON_COLOR,
        alignment = (config?.position ?: AdButtonPosition.TOP_LEFT).value
    )
}
