package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.graphics.Rect
import android.net.Uri
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

internal class MraidBridgeImpl : MraidBridge, MraidJsCommandListener {

    private var webView: MraidWebView? = null

    /**
     * Buffered so the WebView callback never suspends; commands arriving with no collector are
     * dropped.
     */
    private val _mraidJsCommands = MutableSharedFlow<MraidJsCommand>(extraBufferCapacity = 16)
    override val mraidJsCommands: Flow<MraidJsCommand> = _mraidJsCommands

    override fun attachView(view: MraidWebView) {
        webView = view
        view.setMraidJsCommandListener(this)
    }

    override suspend fun load(content: String): Result<Unit, String> =
        webView?.load(content) ?: Result.Failure("NoMraidWebView")

    /**
     * Every mraid:// URL is consumed, even an unknown command; other URLs load normally.
     */
    override fun handleUrlLoading(uri: Uri): Boolean {
        if (uri.scheme != MraidJsCommand.SCHEME) return false
        // tryEmit never suspends. A URL that parses to no command is still consumed, so the
        // WebView never navigates to it.
        MraidJsCommand.from(uri)?.let { _mraidJsCommands.tryEmit(it) }
        return true
    }

    /**
     * JSONObject.quote makes JavaScript string literals, so a message with quotes or newlines
     * arrives escaped.
     */
    override fun sendMraidError(command: MraidJsCommand, msg: String) =
        callMraid("_fireError", JSONObject.quote(command.name), JSONObject.quote(msg))

    override fun sendMraidSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) =
        callMraid(
            "_setSupports",
            JSONObject()
                .put("sms", sms).put("tel", tel).put("calendar", calendar)
                .put("storePicture", storePicture).put("inlineVideo", inlineVideo)
                .toString()
        )

    override fun sendMraidPlacementType(placementType: MraidPlacementType) =
        callMraid("_setPlacementType", JSONObject.quote(placementType.value))

    override fun sendMraidIsViewable(isViewable: Boolean) = callMraid("_setViewable", isViewable.toString())

    override fun sendMraidScreenMetrics(metrics: MraidScreenMetrics) =
        callMraid(
            "_setScreenMetrics",
            JSONObject()
                .put("screen", size(metrics.screenWidth, metrics.screenHeight))
                .put("max", size(metrics.maxWidth, metrics.maxHeight))
                .put("default", position(metrics.defaultPosition))
                .put("current", position(metrics.currentPosition))
                .toString()
        )

    override fun sendMraidViewState(state: MraidViewState) = callMraid("_setState", JSONObject.quote(state.value))

    override fun sendMraidReady() = callMraid("_fireReady")

    /**
     * Only the reference is dropped; after this, load fails and the send methods do nothing.
     */
    override fun destroy() {
        webView = null
    }

    private fun size(width: Int, height: Int) = JSONObject().put("width", width).put("height", height)

    /**
     * A Rect(0, 24, 360, 640) becomes {"width":360,"height":616,"x":0,"y":24}.
     */
    private fun position(rect: Rect) = size(rect.width(), rect.height()).put("x", rect.left).put("y", rect.top)

    /**
     * Arguments are JavaScript literals, e.g. callMraid("_setState", "\"default\"").
     */
    private fun callMraid(function: String, vararg args: String) {
        // For example, callMraid("_fireError", "\"open\"", "\"bad\"") sends
        // mraid._fireError("open","bad"); with no arguments, as in sendMraidReady, the call is
        // mraid._fireReady().
        webView?.sendJs("mraid.$function(${args.joinToString(",")})")
    }
}
