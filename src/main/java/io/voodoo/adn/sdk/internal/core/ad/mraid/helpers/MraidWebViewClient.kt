/*
 * Serves WebView requests from bundled app assets through WebViewAssetLoader. Any URL ending in
 * mraid.js is rewritten to the assets copy adn.mraid.js. Other URLs reach the loader unchanged,
 * and those it does not handle yield null, so the WebView fetches them itself.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebViewClient
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener

internal class MraidWebViewClient(
    context: Context,
    listener: WebClientListener
) : BaseWebViewClient(listener) {

    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    // Any request for mraid.js is served from the bundled assets copy
    private fun mraidJsRequestRedirectUrl(request: WebResourceRequest): Uri =
        request.url?.toString().orEmpty().let {
            // A URL such as .../ad/mraid.js matches, but .../mraid.js?v=2 does not, because the
            // query string breaks the suffix check.
            if (it.endsWith(MRAID_JS_MATCHER)) {
                Log.w("WebView", "Replacing mraid.js with assets version")
                "https://$ASSETS_DOMAIN/$ASSETS_MRAID_JS"
            } else {
                // A null request URL becomes an empty string, which the loader will not match.
                it
            }
        }.let(Uri::parse)


    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // The hook runs before the base class handles page start.
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? =
        runCatching {
            // Any exception while rewriting or loading gives null, leaving the request to the
            // WebView.
            assetLoader.shouldInterceptRequest(mraidJsRequestRedirectUrl(request))
        }.getOrNull()

    companion object {
        private const val MRAID_JS_MATCHER = "mraid.js"
        private const val ASSETS_MRAID_JS = "adn.mraid.js"
        private const val ASSETS_DOMAIN = "appassets.androidplatform.net"
    }
}
