/*
 * Events a companion controller emits to its collector: click-through, error, dismiss and display.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

internal sealed class VastCompanionEvent {
    object ClickThrough : VastCompanionEvent()
    data class Error(val message: String) : VastCompanionEvent()
    object Dismiss : VastCompanionEvent()
    object Displayed : VastCompanionEvent()
}
