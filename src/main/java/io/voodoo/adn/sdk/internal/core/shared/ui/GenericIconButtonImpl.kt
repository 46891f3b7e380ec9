/*
 * Implements GenericIconButton on an image button with a fixed background drawable. render stores
 * the icon pair, shows the primary icon and applies a tint, and swallows any failure.
 * showPrimaryIcon and showSecondaryIcon swap the image from the stored pair. They do nothing
 * before render or when that icon is null.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewIcons

internal class GenericIconButtonImpl(context: Context, attrs: AttributeSet) :
    AppCompatImageButton(context, attrs), GenericIconButton {

    override val viewId: Int
        get() = id

    private var icons: ViewIcons? = null

    init {
        setBackgroundResource(R.drawable.adn__icon_button_bgd)
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun render(render: IconButtonRender) {
        runCatching {
            // Stored first because showPrimaryIcon reads the new pair from this field.
            icons = render.icons
            showPrimaryIcon()
            imageTintList = ColorStateList.valueOf(render.tint)
        }
    }

    override fun showPrimaryIcon() {
        icons?.primary?.let { setImageResource(it) }
    }

    override fun showSecondaryIcon() {
        icons?.secondary?.let { setImageResource(it) }
    }
}
