/*
 * Loads a VAST ad in two steps: it parses the markup, then fetches the linear media file through
 * the repository, and keeps the model only when both steps succeed. show hands the model, the data
 * and the listener to VastAdHolder and starts VastActivity with the id it gets back. Loads run on
 * a main-thread scope, bounded by the caller's timeout. destroy cancels a load in flight, drops an
 * entry no activity has taken and forgets the model, after which show reports onShowError.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import android.content.Intent
import io.voodoo.adn.sdk.internal.core.ad.vast.helpers.VastAdParser
import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.VastAdTracker
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.repository.AdCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.repository.adCreativeRepository
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

/**
 * A VAST video ad: load parses the markup and downloads the video, show opens VastActivity.
 */
internal class VastFullscreenAd(
    private val activity: Activity,
    private val data: FullscreenAdData,
    override var listener: FullscreenAd.Listener?,
    private val repository: AdCreativeRepository = adCreativeRepository(),
) : FullscreenAd {

    private val scope = CoroutineScope(Dispatchers.Main)
    private var ad: VastAdModel? = null
    private var shownId: Int? = null

    override fun load(timeout: Duration) {
        scope.launch {
            // A load that outlives the timeout is cancelled and reported only as onLoadTimeout; ad
            // keeps whatever it held before.
            val result = withTimeoutOrNull(timeout) { loadAd() }
            when (result) {
                null -> listener?.onLoadTimeout()
                is Result.Failure -> listener?.onLoadError(result.error)
                is Result.Success -> {
                    ad = result.value
                    listener?.onLoad()
                }
            }
        }
    }

    private suspend fun loadAd(): Result<VastAdModel, String> {
        // A parse failure is reported by the name of its error, and the media file is then never
        // fetched.
        val ad = when (val parsed = VastAdParser(repository).parse(data.adm)) {
            is Result.Failure -> return Result.Failure(parsed.error.name)
            is Result.Success -> parsed.value
        }
        return when (val media = repository.getCreativeFile(ad.linear.networkMediaResource)) {
            is Result.Failure -> {
                // A failed fetch is tracked through VastAdTracker. The listener's error string
                // joins both names, MediaFileError first.
                VastAdTracker.from(ad).trackError(VastError.MediaFileError)
                Result.Failure("${VastError.MediaFileError.name}: ${media.error.name}")
            }
            is Result.Success -> {
                // The local file is stored on the model itself, so the same VastAdModel later
                // handed to VastActivity carries it.
                ad.linear.localMediaResource = media.value
                Result.Success(ad)
            }
        }
    }

    /**
     * Without a loaded ad, or when the screen can't be opened, the listener gets onShowError.
     */
    override fun show() {
        val ad = ad ?: return run { listener?.onShowError() }
        // show can run again for the same loaded ad; each call gets a fresh id, and shownId keeps
        // only the latest one.
        val id = VastAdHolder.put(VastAdHolder.Entry(ad, data, listener))
        shownId = id
        try {
            activity.startActivity(
                Intent(activity, VastActivity::class.java).putExtra(VastActivity.EXTRA_AD_ID, id),
            )
        } catch (e: Exception) {
            AdnLogger.e(TAG, e)
            // Removed here because no activity will start to take it.
            VastAdHolder.take(id)
            listener?.onShowError()
        }
    }

    override fun destroy() {
        scope.cancel()
        // Only the latest id is dropped; if VastActivity already took that entry, take just
        // returns null.
        shownId?.let { VastAdHolder.take(it) }
        ad = null
    }

    private companion object {
        const val TAG = "VastFullscreenAd"
    }
}
