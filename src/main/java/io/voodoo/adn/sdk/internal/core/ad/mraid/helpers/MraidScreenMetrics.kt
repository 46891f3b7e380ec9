package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.graphics.Rect

/**
 * Sizes and positions reported to the creative, in dp as MRAID expects. Screen and max size are the
 * display's; default and current positions start as the full screen (an interstitial) and follow
 * the ad view's layout rect. The view never changes size on expand or resize here, so the default
 * position always equals the current one.
 */
internal class MraidScreenMetrics(context: Context) {

    /**
     * Pixels per dp. At density 2.75, a 1080 px-wide display is 392 dp wide (1080 / 2.75 = 392.7).
     */
    private val density = context.resources.displayMetrics.density

    /**
     * Read once, at construction.
     */
    val screenWidth = (context.resources.displayMetrics.widthPixels / density).toInt()
    val screenHeight = (context.resources.displayMetrics.heightPixels / density).toInt()
    val maxWidth = screenWidth
    val maxHeight = screenHeight

    val defaultPosition = Rect(0, 0, screenWidth, screenHeight)
    val currentPosition = Rect(0, 0, screenWidth, screenHeight)

    /**
     * Takes the view's rect in pixels.
     */
    fun updateRects(left: Int, top: Int, right: Int, bottom: Int) {
        currentPosition.set(left.toDp(), top.toDp(), right.toDp(), bottom.toDp())
        // set copies the values, so the two Rects never share state.
        defaultPosition.set(currentPosition)
    }

    /**
     * Truncates toward zero: 1079 px at density 2.75 gives 392 dp.
     */
    private fun Int.toDp(): Int = (this / density).toInt()
}
