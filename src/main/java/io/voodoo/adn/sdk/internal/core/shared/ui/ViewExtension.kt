/*
 * Provides view helpers for the button classes: dp and px conversion, percent resizing and corner
 * alignment of ConstraintLayout children, colour parsing, and adding or removing views. The attach
 * and detach helpers return a Result instead of throwing. The typed alignChild overloads pass a
 * button's viewId and its render's alignment and margins to the generic one.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.model.ViewMargins

/**
 * Converts dp to pixels using the system display density and truncates; at density 2.75, 10.dp is
 * 27.
 */
internal val Int.dp: Int
    get() {
        val density = Resources.getSystem().displayMetrics.density
        return (this * density).toInt()
    }

/**
 * Converts pixels to dp and truncates; at density 2.75, 10.px is 3.
 */
internal val Int.px: Int
    get() {
        val density = Resources.getSystem().displayMetrics.density
        return (this / density).toInt()
    }

/**
 * Copies the layout's current constraints, sets the child's width and height to the same fraction
 * of the parent, then applies them back; ConstraintLayout honours these percents only for
 * dimensions set to match constraints.
 */
internal fun ConstraintLayout.resizeChild(child: View, sizeRatio: Float) {
    val viewId = child.id
    ConstraintSet().apply {
        clone(this@resizeChild)
        constrainPercentHeight(viewId, sizeRatio)
        constrainPercentWidth(viewId, sizeRatio)
        applyTo(this@resizeChild)
    }
}

/**
 * Returns null instead of throwing for strings that Color.parseColor rejects; "#FF0000" parses,
 * while "red1" gives null.
 */
internal fun String.color(): Int? {
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * Adds the view at the given index with fixed layout params; failures from addView, such as a view
 * that already has a parent, become a failed Result.
 */
internal fun View.attach(viewGroup: ViewGroup, index: Int, width: Int, height: Int): Result<Unit> =
    runCatching {
        val layoutParams = ViewGroup.LayoutParams(width, height)
        viewGroup.addView(this, index, layoutParams)
    }

internal fun View.attachWithMatchParent(viewGroup: ViewGroup): Result<Unit> = runCatching {
    val layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )
    viewGroup.addView(this, layoutParams)
}

/**
 * Succeeds with null when the view has no ViewGroup parent.
 */
internal fun View.detachFromParent(): Result<Unit?> {
    return runCatching {
        val viewGroup = (parent as? ViewGroup)
        viewGroup?.removeView(this)
    }
}

/** Align child view on parent with constraint set system */
internal fun ConstraintLayout.alignChild(
    viewId: Int,
    alignment: ViewAlignment,
    margins: ViewMargins? = null
) {
    // Cloning keeps the child's other constraints; each case clears the two opposite sides, so an
    // old anchor cannot pull the view away from the chosen corner.
    val constraintSet = ConstraintSet().apply { clone(this@alignChild) }
    when (alignment) {
        ViewAlignment.TOP_START -> {
            constraintSet.clear(viewId, ConstraintSet.BOTTOM)
            constraintSet.clear(viewId, ConstraintSet.END)

            constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        }
        ViewAlignment.TOP_END -> {
            constraintSet.clear(viewId, ConstraintSet.BOTTOM)
            constraintSet.clear(viewId, ConstraintSet.START)

            constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }
        ViewAlignment.BOTTOM_START -> {
            constraintSet.clear(viewId, ConstraintSet.TOP)
            constraintSet.clear(viewId, ConstraintSet.END)

            constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        }
        ViewAlignment.BOTTOM_END -> {
            constraintSet.clear(viewId, ConstraintSet.TOP)
            constraintSet.clear(viewId, ConstraintSet.START)

            constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }

        // NONE leaves the anchors unchanged, but any margins below are still applied.
        ViewAlignment.NONE -> Unit
    }
    margins?.also {
        // setMargin takes pixels and only has an effect on sides that are connected.
        constraintSet.setMargin(viewId, ConstraintSet.TOP, it.top)
        constraintSet.setMargin(viewId, ConstraintSet.BOTTOM, it.bottom)
        constraintSet.setMargin(viewId, ConstraintSet.START, it.start)
        constraintSet.setMargin(viewId, ConstraintSet.END, it.end)
    }
    // Nothing changes on screen until the edited set is applied.
    constraintSet.applyTo(this)
}

internal fun ConstraintLayout.alignChild(child: CountdownButton, render: CountdownButtonRender) {
    // The typed overloads share one path through the view's id.
    alignChild(child.viewId, render.alignment, render.margins)
}

internal fun ConstraintLayout.alignChild(child: GenericIconButton, render: IconButtonRender) {
    alignChild(child.viewId, render.alignment, render.margins)
}

internal fun ConstraintLayout.alignChild(child: GenericTextButton, render: TextButtonRender) {
    alignChild(child.viewId, render.alignment, render.margins)
}
