/*
 * Defines the skip button render on CountdownButtonRender. It shares the close button's size, text
 * size, colors, margins, alignment and close icon defaults.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_TEXT_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_PROGRESS_COLOR

/**
 * Differs from DefaultCloseButton by defaulting to PROGRESS_ICON mode, whose timeInterval is 200
 * against 1000 for the other modes. Its click area defaults to xRatio 0.75 and yRatio 1.0.
 * skipButtonFrom overrides mode, alignment, size, tint and click ratio, leaving text size,
 * progress tint, margins and icon at these values.
 */
class DefaultSkipButton(
    mode: CountdownRenderMode = CountdownRenderMode.PROGRESS_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = DEFAULT_BUTTON_TEXT_SIZE,
    tint: Int = DEFAULT_BUTTON_COLOR,
    progressTint: Int = DEFAULT_COUNTDOWN_PROGRESS_COLOR.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.adn__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(xRatio = 0.75f, yRatio = 1.0f)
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
