/*
 * Maps string keys to square button sizes built with the dp extension: key "0" gives 20 by 20, and
 * key "1" gives 24 by 24.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.ViewSize
import io.voodoo.adn.sdk.internal.core.shared.ui.dp

internal enum class AdButtonSize(
    val key: String,
    val value: ViewSize
) {
    SMALL("0", ViewSize(width = 20.dp, height = 20.dp)),
    MEDIUM("1", ViewSize(width = 24.dp, height = 24.dp)),
}
