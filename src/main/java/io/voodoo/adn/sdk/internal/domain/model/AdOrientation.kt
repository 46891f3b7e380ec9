/*
 * Maps the string keys "0" and "1" to Android's ActivityInfo portrait and landscape screen
 * orientation constants.
 */
package io.voodoo.adn.sdk.internal.domain.model

import android.content.pm.ActivityInfo

internal enum class AdOrientation(
    val key: String,
    val value: Int,
) {
    PORTRAIT("0", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE("1", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
}
