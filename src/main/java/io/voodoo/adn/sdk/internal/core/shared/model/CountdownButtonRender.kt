/*
 * Serves as the base render description for countdown buttons, holding mode, size, colors,
 * placement, icons and click area. DefaultCloseButton and DefaultSkipButton extend it.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

open class CountdownButtonRender(
    val mode: CountdownRenderMode,
    val size: ViewSize,
    val textSize: Int,
    val tint: Int,
    val progressTint: Int,
    val alignment: ViewAlignment,
    val margins: ViewMargins,
    val icons: ViewIcons,
    val clickSizeRatio: ViewClickRatio
)
