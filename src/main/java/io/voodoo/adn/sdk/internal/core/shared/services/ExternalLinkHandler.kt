package io.voodoo.adn.sdk.internal.core.shared.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.voodoo.adn.sdk.internal.logger.AdnLogger

/**
 * Opens click-through and privacy URLs outside the SDK, in the app that handles them (the browser).
 */
internal class ExternalLinkHandler(private val context: Context) {

    /** A null or empty URL, or one no app can open, is only logged. */
    fun open(url: String?) {
        if (url.isNullOrEmpty()) return
        try {
            // NEW_TASK lets a context that is not an activity start the browser.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (e: Exception) {
            // No app for the URL (ActivityNotFoundException) ends here too.
            AdnLogger.e(TAG, e)
        }
    }

    private companion object {
        const val TAG = "ExternalLinkHandler"
    }
}
