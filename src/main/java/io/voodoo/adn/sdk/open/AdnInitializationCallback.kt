package io.voodoo.adn.sdk.open

/**
 * Receives the status of AdnSdk.initialize; a repeated call receives the current status.
 */
public fun interface AdnInitializationCallback {
    /**
     * A call made while initialization runs can receive INITIALIZING.
     */
    public fun onCompletion(status: AdnInitializationStatus)
}
