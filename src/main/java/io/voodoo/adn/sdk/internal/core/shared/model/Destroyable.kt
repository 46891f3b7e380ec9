/*
 * Implemented by parts that release their resources when their owner ends.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

interface Destroyable {
    fun destroy()
}
