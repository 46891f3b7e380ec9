/*
 * Requests an ad through the repository on the given scope, IO by default, and reports the outcome
 * to the callback on the main thread. A success carrying null data is turned into the same
 * parse-response failure as an error result.
 */
package io.voodoo.adn.sdk.internal.service.controller

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback
import io.voodoo.adn.sdk.open.AdnAdRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RequestAdController(
    private val requestAdCallback: RequestAdCallback,
    private val adRepository: AdRepository = sdkInjectorInstance().adRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    /**
     * Every failure reaches the callback as PARSE_RESPONSE_ERROR; the repository's exception is
     * not passed on.
     */
    internal fun onError() {
        requestAdCallback.onRequestAdFailed(AdError.PARSE_RESPONSE_ERROR)
    }

    internal fun onSuccess(response: AdData?) {
        if (response != null) {
            requestAdCallback.onRequestAdSuccess(response)
        } else {
            onError()
        }
    }

    fun execute(adRequest: AdnAdRequest) {
        // Each call launches its own coroutine, so overlapping calls each get a callback.
        scope.launch {
            val requestResult = adRepository.requestAd(adRequest)
            // Callbacks are delivered on the main thread
            withContext(Dispatchers.Main) {
                // Callbacks run on Main only through this path; calling onSuccess or onError
                // directly runs them on the caller's thread.
                when (requestResult) {
                    is CallResult.Success -> onSuccess(requestResult.data)
                    is CallResult.Error -> onError()
                }
            }
        }
    }
}
