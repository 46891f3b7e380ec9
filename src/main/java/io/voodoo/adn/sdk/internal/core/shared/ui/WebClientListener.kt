package io.voodoo.adn.sdk.internal.core.shared.ui

import android.net.Uri

/**
 * What a web view client reports to its web view.
 */
internal interface WebClientListener {
    /**
     * True when the URL was handled here and the web view should not load it.
     */
    fun shouldOverrideUrlLoading(uri: Uri): Boolean
    fun onLoadSuccess()
    fun onLoadError(error: String)
}
