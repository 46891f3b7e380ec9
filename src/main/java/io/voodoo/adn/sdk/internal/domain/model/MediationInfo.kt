package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.open.AdnMediationType

/**
 * The mediation the host runs the SDK under.
 */
data class MediationInfo(
    val mediationType: AdnMediationType,
)
