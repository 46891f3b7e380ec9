package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * Rendering state of an ad asset; only FAIL keeps it from being shown.
 */
internal enum class RenderState { LOADING, SUCCESS, FAIL }
