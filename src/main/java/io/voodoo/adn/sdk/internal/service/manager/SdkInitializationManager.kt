/*
 * Runs the SDK's one-time setup and tracks its progress in a state flow. The status moves from
 * NOT_INITIALIZED through INITIALIZING to either a success or a failure status. The first
 * initialize call builds the injector, saves the mediation type, then reports to the callback and
 * to any listener stored by subscribeOnSdkInitialized. Later calls only report the current status,
 * and coroutines can suspend on the flow until a final status appears.
 */
package io.voodoo.adn.sdk.internal.service.manager

import android.content.Context
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal object SdkInitializationManager : SdkInitializer {
    private const val TAG = "SdkInitializationManager"

    // Once init was called once, it won't ever be called again
    private val isInitCalled = AtomicBoolean(false)
    /**
     * Holds only the newest status, which isInitialized, later initialize calls and
     * awaitInitializationComplete all read.
     */
    private val initStatus = MutableStateFlow(AdnInitializationStatus.NOT_INITIALIZED)
    /**
     * Read and written under this object's lock, so subscribe and initialize agree on whether a
     * listener is still waiting.
     */
    private var initListener: OnSdkInitializedListener? = null

    /**
     * Publishes the status and returns it, so a callback can receive the same value in one
     * expression.
     */
    private fun setAndGet(status: AdnInitializationStatus): AdnInitializationStatus {
        initStatus.value = status
        return status
    }

    /**
     * Suspends until the status is one of the two final values and returns it; until initialize
     * runs, it keeps waiting.
     */
    override suspend fun awaitInitializationComplete() =
        initStatus.first { status ->
            status == AdnInitializationStatus.INITIALIZED_FAILURE ||
                status == AdnInitializationStatus.INITIALIZED_SUCCESS
        }

    override fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback?,
    ) {
        // compareAndSet lets only the first caller, even across threads, run the setup body.
        if (isInitCalled.compareAndSet(false, true)) {
            try {
                // Init before anything else
                setAndGet(AdnInitializationStatus.INITIALIZING)
                sdkInjectorInstance().init(context)

                // Record the mediation type
                localDataInstance().saveMediationType(mediationType)

                initializationCallback?.onCompletion(
                    setAndGet(AdnInitializationStatus.INITIALIZED_SUCCESS),
                )

                // Success is published before this lock is taken, so a racing subscriber either
                // sees success and is called directly, or was already stored here.
                synchronized(this) { initListener }?.onComplete()
            } catch (e: Exception) {
                // After a failure the stored listener is never called, and the flag stays set, so
                // this method will not run setup again.
                AdnLogger.e(TAG, e)
                initializationCallback?.onCompletion(
                    setAndGet(AdnInitializationStatus.INITIALIZED_FAILURE),
                )
            }
        } else {
            // Initialization was already requested, report the current status
            initializationCallback?.onCompletion(initStatus.value)
        }
    }

    override fun isInitialized(): Boolean =
        initStatus.value == AdnInitializationStatus.INITIALIZED_SUCCESS

    /**
     * Shares its lock with the read in initialize; a listener stored before success replaces any
     * earlier one.
     */
    @Synchronized
    override fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
        if (isInitialized()) {
            listener.onComplete()
        } else {
            initListener = listener
        }
    }
}
