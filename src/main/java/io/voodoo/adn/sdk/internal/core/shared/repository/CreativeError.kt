package io.voodoo.adn.sdk.internal.core.shared.repository

/**
 * Why a creative could not be loaded.
 */
internal enum class CreativeError { LoadHttpError, LoadTimeout, LoadError, NoUrlError, CacheError }
