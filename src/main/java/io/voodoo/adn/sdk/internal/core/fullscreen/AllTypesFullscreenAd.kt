/*
 * Factory that builds a FullscreenAd by returning a FullscreenAdImpl bound to the given activity,
 * ad data and listener.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData

internal fun FullscreenAd(
    activity: Activity,
    data: FullscreenAdData,
    listener: FullscreenAd.Listener?
): FullscreenAd {
    return FullscreenAdImpl(
        activity,
        data,
        listener,
    )
}
