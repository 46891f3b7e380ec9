/*
 * Holds default colors, sizes, margins and a close delay for ad button renders. The size and
 * margin values come from getDp calls, which are not compile-time constants. They are therefore
 * plain vals, computed when the file's top-level properties are initialized.
 */
package io.voodoo.adn.sdk.internal.core.shared.constants

import android.graphics.Color
import io.voodoo.adn.sdk.internal.core.shared.model.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.model.ViewSize
import io.voodoo.adn.sdk.internal.core.shared.ui.getDp

internal const val DEFAULT_BACKGROUND_COLOR = -15987700
/**
 * This literal does not fit in Int, so Kotlin types it as Long, unlike the neighboring colors.
 * DefaultCloseButton and DefaultSkipButton call toInt() on it before use.
 */
internal const val DEFAULT_COUNTDOWN_PROGRESS_COLOR = 0xFF848484
internal const val DEFAULT_PLAYER_PROGRESS_COLOR = -15173646

internal const val DEFAULT_BUTTON_COLOR = Color.WHITE
internal const val DEFAULT_BUTTON_TEXT_SIZE = 16
private const val DEFAULT_BUTTON_SIZE_VALUE = 24
internal val DEFAULT_BUTTON_SIZE = ViewSize(width = getDp(DEFAULT_BUTTON_SIZE_VALUE), height = getDp(DEFAULT_BUTTON_SIZE_VALUE))
private const val DEFAULT_COUNTDOWN_BUTTON_SIZE_VALUE = 28
internal val DEFAULT_COUNTDOWN_BUTTON_SIZE = ViewSize(width = getDp(DEFAULT_COUNTDOWN_BUTTON_SIZE_VALUE), height = getDp(DEFAULT_COUNTDOWN_BUTTON_SIZE_VALUE))
internal val DEFAULT_BUTTON_MARGINS = ViewMargins(start = getDp(10), top = getDp(30), end = getDp(10), bottom = getDp(36))
internal val DEFAULT_CTA_BUTTON_MARGINS = ViewMargins(start = getDp(10), top = getDp(30), end = getDp(12), bottom = getDp(28))
internal const val DEFAULT_CTA_BUTTON_BGD = 0x29000000

internal const val DEFAULT_CLOSE_DELAY_SECONDS = 5
