package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.net.Uri

/**
 * A call the creative made on the mraid object, sent by adn.mraid.js as mraid://<name>?<params>.
 * name is the MRAID method, reported back as the action of an error event.
 */
internal sealed class MraidJsCommand(val name: String) {
    object Close : MraidJsCommand("close")
    /**
     * The url may be absent, and Expand is still produced.
     */
    data class Expand(val url: String?) : MraidJsCommand("expand")
    data class Open(val url: String) : MraidJsCommand("open")
    object Resize : MraidJsCommand("resize")
    data class SetOrientationProperties(
        val allowOrientationChange: Boolean,
        val forceOrientation: String
    ) : MraidJsCommand("setOrientationProperties")
    data class PlayVideo(val url: String) : MraidJsCommand("playVideo")
    data class UseCustomClose(val useCustomClose: Boolean) : MraidJsCommand("useCustomClose")

    companion object {
        const val SCHEME = "mraid"

        /**
         * Null for other schemes, unknown commands, and open or playVideo without a url.
         */
        fun from(uri: Uri): MraidJsCommand? {
            if (uri.scheme != SCHEME) return null
            val param = { key: String -> uri.getQueryParameter(key) }
            return when (uri.host?.lowercase()) {
                "close" -> Close
                "expand" -> Expand(param("url"))
                "open" -> param("url")?.let(::Open)
                "resize" -> Resize
                "setorientationproperties" -> SetOrientationProperties(
                    allowOrientationChange = param("allowOrientationChange") != "false",
                    forceOrientation = param("forceOrientation") ?: "none"
                )
                "playvideo" -> param("url")?.let(::PlayVideo)
                "usecustomclose" -> UseCustomClose(param("useCustomClose") == "true")
                else -> null
            }
        }
    }
}
