/*
 * Implements GenericTextButton on a text view whose background must be a GradientDrawable; render
 * sets the text colour and size, then a 1 dp outline in the tint and a fill in the background
 * tint.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender

internal class GenericTextButtonImpl(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs), GenericTextButton {

    override val viewId: Int
        get() = id

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun render(render: TextButtonRender) {
        runCatching {
            setTextColor(render.tint)
            setTextSize(render.textSize.toFloat())
            (background as GradientDrawable).run {
                // mutate gives this view its own drawable state, so the stroke and fill do not
                // change other views that share the same drawable.
                mutate()
                setStroke(1.dp, render.tint)
                setColor(render.backgroundTint)
            }
        }
    }
}
