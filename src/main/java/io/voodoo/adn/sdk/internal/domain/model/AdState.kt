/*
 * Lists ad lifecycle states, declared from NOT_LOADED through LOADING, LOADED and SHOWN to CLOSED.
 */
package io.voodoo.adn.sdk.internal.domain.model

internal enum class AdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWN,
    CLOSED,
}
