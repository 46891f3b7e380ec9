/*
 * Defines the close button render with defaults taken from the constants file. Every argument
 * passes straight to CountdownButtonRender, and the single icon resource is wrapped in ViewIcons.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_TEXT_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_PROGRESS_COLOR

/**
 * Defaults to INVISIBLE_ICON mode and a click ratio that sets only xRatio, at 1. The progressTint
 * default converts the Long constant with toInt(). closeButtonFrom overrides mode, alignment,
 * size, click ratio and tint, so text size, progress tint, margins and icon keep these defaults.
 */
class DefaultCloseButton(
    mode: CountdownRenderMode = CountdownRenderMode.INVISIBLE_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = DEFAULT_BUTTON_TEXT_SIZE,
    tint: Int = DEFAULT_BUTTON_COLOR,
    progressTint: Int = DEFAULT_COUNTDOWN_PROGRESS_COLOR.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.adn__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(xRatio = 1f)
) : CountdownButtonRender(
    mode = mode,
    size = size,
    textSize = textSize,
    tint = tint,
    progressTint = progressTint,
    alignment = alignment,
    margins = margins,
    icons = ViewIcons(icon),
    clickSizeRatio = clickSizeRatio
)
