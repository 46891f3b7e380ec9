package io.voodoo.adn.sdk.open

/**
 * SDK initialization state; INITIALIZED_SUCCESS and INITIALIZED_FAILURE are terminal.
 */
public enum class AdnInitializationStatus {
    NOT_INITIALIZED,
    /**
     * Between the initialize call and its outcome. awaitInitializationComplete suspends through
     * it.
     */
    INITIALIZING,
    INITIALIZED_SUCCESS,
    INITIALIZED_FAILURE,
}
