package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.net.Uri

/**
 * Receives the URLs the MRAID WebView is about to load.
 */
internal interface MraidJsCommandListener {
    /**
     * True when the URL was consumed (an mraid:// command), false to let the WebView load it.
     */
    fun handleUrlLoading(uri: Uri): Boolean
}
