package io.voodoo.adn.sdk.internal.core.shared.ui

import android.view.GestureDetector
import android.view.MotionEvent
import io.voodoo.adn.sdk.internal.core.shared.model.XYCoordinate

/**
 * Remembers where the last touch went down; consumes nothing, so the view's click still fires.
 */
internal class CoordinateClickGestureListener : GestureDetector.SimpleOnGestureListener() {
    /**
     * (0, 0) until the first touch.
     */
    private var last = XYCoordinate(0f, 0f)

    override fun onDown(e: MotionEvent): Boolean {
        last = XYCoordinate(e.x, e.y)
        return false
    }

    /**
     * The last down position, which may not be the click's own.
     */
    fun value(): XYCoordinate = last
}
