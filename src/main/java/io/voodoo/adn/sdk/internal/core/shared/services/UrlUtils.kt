package io.voodoo.adn.sdk.internal.core.shared.services

import android.net.Uri

private const val ADN_SCHEME = "adn"

/** True when the content is an http(s) URL rather than markup. */
internal fun isHttpUrl(content: String): Boolean =
    content.trim().let { it.startsWith("http://", true) || it.startsWith("https://", true) }

/** True for the adn:// URLs the HTML wrapper uses to signal its load result. */
internal fun isAdn(uri: Uri): Boolean = uri.scheme == ADN_SCHEME
