/*
 * Maps the string keys "0" to "3" to corner alignments for an ad button. The left names map to
 * START alignments and the right names map to END alignments.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment

internal enum class AdButtonPosition(
    val key: String,
    val value: ViewAlignment
) {
    TOP_LEFT("0", ViewAlignment.TOP_START),
    TOP_RIGHT("1", ViewAlignment.TOP_END),
    BOTTOM_LEFT("2", ViewAlignment.BOTTOM_START),
    BOTTOM_RIGHT("3", ViewAlignment.BOTTOM_END),
}
