package io.voodoo.adn.sdk.internal.service.controller

import io.voodoo.adn.sdk.internal.data.repository.buildBidTokenError
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.service.injector.SdkInjector
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializer
import io.voodoo.adn.sdk.internal.service.manager.sdkInitializerInstance
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Controller to manage building a bid token.
 *
 * @property bidTokenLoadCallback - Callback to be notified with the bid token result
 * @property sdkInitializer - Initializer manager to check SDK state before doing actions
 */
internal class BidTokenController(
    private val bidTokenLoadCallback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer = sdkInitializerInstance(),
    private val sdkInjector: SdkInjector = sdkInjectorInstance(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    /**
     * Lazy so the injector is not read until a token is first built, which happens after
     * initialization has been awaited.
     */
    private val repository: BidTokenRepository by lazy { sdkInjector.bidTokenRepository }

    private fun onError(error: String) {
        // Errors are wrapped by buildBidTokenError and delivered through the same onComplete as a
        // success, so callers get one string either way.
        bidTokenLoadCallback.onComplete(buildBidTokenError(error))
    }

    private fun onSuccess(response: String) {
        bidTokenLoadCallback.onComplete(response)
    }

    /**
     * Executes bid token build for provided ad placement.
     *  Waits for initialization complete before building the token.
     *  Notifies with the result as String
     *
     *  @param adPlacement: Ad Placement object with info on the ad position and size
     */
    fun execute(adPlacement: AdnAdPlacement) {
        // The callback is invoked on the IO scope, not the main thread, unlike
        // RequestAdController.
        scope.launch {
            // Any status other than a successful initialization ends the call with an init-failure
            // error, and no token request is made.
            if (sdkInitializer.awaitInitializationComplete() != AdnInitializationStatus.INITIALIZED_SUCCESS) {
                onError(AdnAdError.SDK_INIT_FAILURE.toString())
                return@launch
            }
            when (val result = repository.buildBidToken(adPlacement)) {
                is CallResult.Success -> {
                    onSuccess(result.data)
                }
                is CallResult.Error -> {
                    // The exception message is preferred; the generic bid token error is used only
                    // when the message is null.
                    onError(result.exception.message ?: AdnAdError.BID_TOKEN_ERROR.toString())
                }
            }
        }
    }
}
