package io.voodoo.adn.sdk.internal.service.manager

import android.content.Context
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener

/**
 * One-shot SDK initialization and its status.
 */
internal interface SdkInitializer {
    /**
     * Suspends until initialization has succeeded or failed, and returns that status.
     */
    suspend fun awaitInitializationComplete(): AdnInitializationStatus

    /**
     * A repeated call does not start over. Its callback gets the current status.
     */
    fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback?,
    )

    fun isInitialized(): Boolean

    fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener)
}

/**
 * Always the same SdkInitializationManager object, so all callers share one initialization state.
 */
internal fun sdkInitializerInstance(): SdkInitializer = SdkInitializationManager
