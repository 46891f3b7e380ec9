/*
 * Captures a click point along with the layout size and the close view's position and width. The
 * accessors hand these back as ints through toInt, which drops the fraction, so 12.9 becomes 12.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import android.view.View

internal data class ClickCoordinate(
    val coordinate: XYCoordinate,
    val layoutWidth: Int?,
    val layoutHeight: Int?,
    val closeCoordinate: XYCoordinate?,
    val closeSize: Int?
) {
    fun clickX(): Int = coordinate.x.toInt()
    fun clickY(): Int = coordinate.y.toInt()
    fun closeX(): Int? = closeCoordinate?.x?.toInt()
    fun closeY(): Int? = closeCoordinate?.y?.toInt()

    companion object {
        // Returns null when no click point is given or when reading the views throws. closeSize
        // takes the close view's width, and its height is not kept.
        fun build(xy: XYCoordinate?, layout: View, close: View): ClickCoordinate? {
            if (xy != null) {
                try {
                    return ClickCoordinate(xy, layout.width, layout.height, XYCoordinate(close.x, close.y), close.width)
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }
    }
}
