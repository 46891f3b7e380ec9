/*
 * Defines the info button render as an IconButtonRender without a countdown. It carries size,
 * tint, alignment, margins and one info icon, and defaults to the top-start corner with
 * DEFAULT_BUTTON_SIZE.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_SIZE

/**
 * infoButtonFrom supplies only size, tint and alignment, so margins and icon always keep these
 * defaults there.
 */
class DefaultPrivacyButton(
    size: ViewSize = DEFAULT_BUTTON_SIZE,
    tint: Int = DEFAULT_BUTTON_COLOR,
    alignment: ViewAlignment = ViewAlignment.TOP_START,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.adn__ic_info
) : IconButtonRender(
    size = size,
    tint = tint,
    alignment = alignment,
    margins = margins,
    icons = ViewIcons(icon)
)
