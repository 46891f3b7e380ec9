package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import android.content.Context
import android.net.Uri
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebView
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebViewClient

/**
 * Web view of an HTML companion: a navigation the page starts is a click on it, handed to onClick
 * instead of being loaded.
 */
internal class CompanionWebView(
    context: Context,
    private val onClick: (String) -> Unit,
) : BaseWebView(context) {

    override val webClient = BaseWebViewClient(this)

    init {
        webViewClient = webClient
        enableJavaScript()
    }

    /**
     * Every navigation the page starts, redirects included, counts as a click. Returning true
     * keeps the companion page in place.
     */
    override fun shouldOverrideUrlLoading(uri: Uri): Boolean {
        onClick(uri.toString())
        return true
    }
}
