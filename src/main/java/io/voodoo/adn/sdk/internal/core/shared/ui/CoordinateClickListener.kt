/*
 * Attaches a click listener that passes the click's coordinate, taken from a gesture listener that
 * receives every touch event on the view.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.view.GestureDetector
import android.view.View
import io.voodoo.adn.sdk.internal.core.shared.model.XYCoordinate

internal fun View.setCoordinateClickListener(onClick: (XYCoordinate) -> Unit) {
  val gestureHandler = CoordinateClickGestureListener()
  val gestureDetector = GestureDetector(context, gestureHandler)
  setOnTouchListener { _, e -> gestureDetector.onTouchEvent(e) }
  setOnClickListener { onClick(gestureHandler.value()) }
}
