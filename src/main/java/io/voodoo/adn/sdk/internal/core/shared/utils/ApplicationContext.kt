package io.voodoo.adn.sdk.internal.core.shared.utils

import android.content.Context

/**
 * The application context, stored by SdkInjector.init for services built without one.
 */
internal object ApplicationContext {
    /**
     * Volatile so a context stored on one thread is seen by reads on others.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Each call replaces the stored context.
     */
    fun update(context: Context) {
        appContext = context
    }

    /**
     * Throws IllegalStateException when read before the SDK was initialized.
     */
    fun get(): Context = checkNotNull(appContext) { "ApplicationContext read before SDK init" }
}
