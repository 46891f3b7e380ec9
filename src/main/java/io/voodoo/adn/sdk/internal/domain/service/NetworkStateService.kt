package io.voodoo.adn.sdk.internal.domain.service

/**
 * Reports the kind of connection the device is on.
 */
internal interface NetworkStateService {
    /**
     * One of "wifi", "cellular", "ethernet", "other", or "none" when there is no active network.
     */
    fun currentConnectionType(): String
}
