/*
 * Declares the callbacks a renderer invokes for display, playback state, progress, mute, skip,
 * clicks, errors and privacy taps. LinearControllerImpl implements these to drive tracking and
 * events.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.PlaybackProgress
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate

internal interface LinearInteractor {
    fun onClickThrough(clickCoordinate: ClickCoordinate?)
    fun onIconClick()
    fun onIconDisplayed()
    fun onSkip()
    fun onError(error: String)
    fun onIsPlaying(isPlaying: Boolean)
    fun onProgress(progress: PlaybackProgress?)
    fun onMuteChange(mute: Boolean)
    fun onDisplayed()
    fun onPrivacyClick()
}
