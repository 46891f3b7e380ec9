/*
 * Configures a BaseWebView for MRAID content, with JavaScript on, zoom off, media autoplay and a
 * transparent background, and installs MraidWebViewClient. URL loads are handed to an optional
 * command listener.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebView

internal class MraidWebView(context: Context) : BaseWebView(context) {

    override val webClient = MraidWebViewClient(context, this)

    private var mraidCommandListener: MraidJsCommandListener? = null

    init {
        WebView.setWebContentsDebuggingEnabled(false)
        enableJavaScript()
        setZoomEnabled(false)
        setAutoPlayMediaEnabled(true)
        setWebViewClient(webClient)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setMraidJsCommandListener(listener: MraidJsCommandListener) {
        this.mraidCommandListener = listener
    }

    override fun shouldOverrideUrlLoading(uri: Uri): Boolean {
        Log.d(TAG, "OverrideUrl: $uri")

        // Returns false when no command listener has been set.
        return mraidCommandListener?.handleUrlLoading(uri) ?: false
    }

}
