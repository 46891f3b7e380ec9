package io.voodoo.adn.sdk.internal.core.shared.utils

import java.security.MessageDigest

/** Lower-case hex MD5 of the UTF-8 bytes. */
internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
