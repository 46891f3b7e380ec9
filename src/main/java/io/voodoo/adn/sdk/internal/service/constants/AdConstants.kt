package io.voodoo.adn.sdk.internal.service.constants

import kotlin.time.Duration.Companion.seconds

/** Longest time a fullscreen ad may take to load its creatives. */
internal val LOAD_TIMEOUT = 30.seconds
