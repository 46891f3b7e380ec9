package io.voodoo.adn.sdk.open

/**
 * Marker for the listeners an ad accepts; a fullscreen ad takes an AdnFullscreenAdListener.
 */
public interface AdnAdListener
