package io.voodoo.adn.sdk.internal.core.shared.utils

import androidx.lifecycle.Lifecycle

/**
 * Implemented by views that follow the hosting activity's lifecycle.
 */
interface LifecycleAware {
    /**
     * The activities call this right after finding the view, before its controller configures it.
     */
    fun registerLifeCycle(lifecycle: Lifecycle)
}
