/*
 * Contract for text buttons that renderers show, hide, style and wire to clicks.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender

internal interface GenericTextButton {
    val viewId: Int
    fun setVisible(visible: Boolean)
    fun setOnClick(onClick: () -> Unit)
    fun render(render: TextButtonRender)
}
