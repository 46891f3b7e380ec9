/*
 * Contract for a clickable icon button, styled by an IconButtonRender, that can switch between
 * primary and secondary icons.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender

internal interface GenericIconButton {
    val viewId: Int
    fun setVisible(visible: Boolean)
    fun setOnClick(onClick: () -> Unit)
    fun render(render: IconButtonRender)
    fun showPrimaryIcon()
    fun showSecondaryIcon()
}
