package io.voodoo.adn.sdk.internal.core.shared.model

enum class ViewAlignment { TOP_START, TOP_END, BOTTOM_START, BOTTOM_END, NONE }

/** Size in pixels. */
data class ViewSize(val width: Int, val height: Int)

/** Margins in pixels. */
data class ViewMargins(val start: Int, val top: Int, val end: Int, val bottom: Int)

/** Drawable resources: the primary icon, and the secondary one a toggle switches to. */
data class ViewIcons(val primary: Int, val secondary: Int? = null)

/**
 * Share of the button that is clickable: xRatio at first, yRatio (when set) once the ad was clicked.
 */
data class ViewClickRatio(val xRatio: Float, val yRatio: Float? = null) {
    /**
     * The clickable share before any click, e.g. 0.5 for half the button.
     */
    val value: Float get() = xRatio
    /**
     * Null when no after-click share is set.
     */
    val valueAfterClick: Float? get() = yRatio
}

open class IconButtonRender(
    val size: ViewSize,
    val tint: Int,
    val alignment: ViewAlignment,
    val margins: ViewMargins,
    val icons: ViewIcons,
)

internal class TextButtonRender(
    val textSize: Int,
    val tint: Int,
    val backgroundTint: Int,
    val alignment: ViewAlignment,
    val margins: ViewMargins,
)

/**
 * Touch point as MotionEvent.x and y give it, relative to the touched view.
 */
internal data class XYCoordinate(val x: Float, val y: Float)
