/*
 * Holds the button and progress bar settings parsed from the bid payload's layout. Every field is
 * nullable with a null default, so AdRepositoryImpl can leave out anything missing or
 * unrecognised. The enums map the payload's string keys to render modes or click ratios, and keys
 * are compared exactly with each entry's key.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.model.ViewClickRatio

/**
 * Button settings of the bid payload; null fields fall back to the defaults. url is only read for the
 * information (privacy) button.
 */
internal data class AdButtonConfig(
    val position: AdButtonPosition? = null,
    val size: AdButtonSize? = null,
    val color: Int? = null,
    val url: String? = null,
)

/**
 * A countdown button: type sets how the countdown is drawn, and delay sets how long it runs.
 */
internal data class CloseButtonConfig(
    val type: CloseButtonType? = null,
    val position: AdButtonPosition? = null,
    val size: AdButtonSize? = null,
    val clickableRatio: AdButtonClickRatio? = null,
    val color: Int? = null,
    val delay: AdButtonDelaySeconds? = null,
)

/**
 * Same fields as CloseButtonConfig, but typed with SkipButtonType.
 */
internal data class SkipButtonConfig(
    val type: SkipButtonType? = null,
    val position: AdButtonPosition? = null,
    val size: AdButtonSize? = null,
    val clickableRatio: AdButtonClickRatio? = null,
    val color: Int? = null,
    val delay: AdButtonDelaySeconds? = null,
)

internal data class LearnMoreButtonConfig(
    val position: AdButtonPosition? = null,
    val color: Int? = null,
    val backgroundColor: Int? = null,
)

internal data class ProgressbarConfig(
    val color: Int? = null,
)

internal enum class CloseButtonType(val key: String, val value: CountdownRenderMode) {
    /**
     * Key "0" gives an invisible countdown icon.
     */
    SIMPLE_CROSS("0", CountdownRenderMode.INVISIBLE_ICON),
    COUNTDOWN_TEXT("1", CountdownRenderMode.TEXT_ICON),
    COUNTDOWN_PROGRESS("2", CountdownRenderMode.PROGRESS_ICON),
}

internal enum class SkipButtonType(val key: String, val value: CountdownRenderMode) {
    /**
     * The same keys as CloseButtonType map to other modes: "0" is a progress icon here, while for
     * the close button it is an invisible icon.
     */
    PROGRESSBAR_WITH_CLOSE("0", CountdownRenderMode.PROGRESS_ICON),
    TEXT_WITH_CLOSE("1", CountdownRenderMode.TEXT_ICON),
    /**
     * "2" maps to the invisible icon, as "0" does for the close button.
     */
    CLOSE_ONLY("2", CountdownRenderMode.INVISIBLE_ICON),
}

/**
 * Clickable share of a countdown button before and after the ad was clicked.
 */
internal enum class AdButtonClickRatio(val key: String, val value: ViewClickRatio) {
    /**
     * Only xRatio is given; yRatio is left to ViewClickRatio's default.
     */
    PERCENT_100("0", ViewClickRatio(xRatio = 1f)),
    /**
     * Three quarters of the width and the full height.
     */
    PERCENT_75_100("1", ViewClickRatio(xRatio = 0.75f, yRatio = 1f)),
}
