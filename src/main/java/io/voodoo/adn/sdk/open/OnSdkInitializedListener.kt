package io.voodoo.adn.sdk.open

/**
 * Called once the SDK has initialized successfully, or at once if it already has.
 */
public fun interface OnSdkInitializedListener {
    /**
     * Never called if initialization fails.
     */
    public fun onComplete()
}
