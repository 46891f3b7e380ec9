package io.voodoo.adn.sdk.internal.domain.model

/**
 * Privacy settings of the host; null means the host never set it.
 */
data class PrivacyInfo(
    val hasUserConsent: Boolean?,
    val isAgeRestrictedUser: Boolean?,
    val adsEnforcement: Boolean?,
)
