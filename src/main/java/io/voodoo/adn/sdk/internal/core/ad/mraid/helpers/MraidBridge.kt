package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * Link between native code and the mraid object of adn.mraid.js inside one MraidWebView: commands
 * come in as mraid:// URLs, state goes out as JavaScript calls.
 */
internal interface MraidBridge : Destroyable {
    val mraidJsCommands: Flow<MraidJsCommand>

    /**
     * load needs an attached view.
     */
    fun attachView(view: MraidWebView)

    /**
     * Loads markup or an http(s) URL; suspends until the page finished or failed.
     */
    suspend fun load(content: String): Result<Unit, String>

    /**
     * Reports a failed command to the creative, with the command's name as the action.
     */
    fun sendMraidError(command: MraidJsCommand, msg: String)
    fun sendMraidSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean)
    fun sendMraidPlacementType(placementType: MraidPlacementType)
    fun sendMraidIsViewable(isViewable: Boolean)
    fun sendMraidScreenMetrics(metrics: MraidScreenMetrics)
    fun sendMraidViewState(state: MraidViewState)
    /**
     * The send calls return nothing. No result comes back from the page.
     */
    fun sendMraidReady()
}
