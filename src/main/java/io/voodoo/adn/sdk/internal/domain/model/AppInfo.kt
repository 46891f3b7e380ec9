package io.voodoo.adn.sdk.internal.domain.model

/**
 * The host app, read from its context at init.
 */
data class AppInfo(
    val packageName: String,
    val appName: String,
    val appVersion: String?,
)
