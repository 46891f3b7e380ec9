/*
 * Fetches ad creatives with Ktor and keeps media files in a private app directory, named by the
 * MD5 of their URL. Text content is read directly under a 5-second request limit. getCreativeFile
 * moves to the IO dispatcher and caps the whole load at 60 seconds. It then delegates to
 * getOrLoadMediaFile, which returns a non-empty cached file or streams a download into a temp file
 * and renames it into place. tryCleanup runs on its own IO scope and removes temp files, expired
 * files, and every file when free space is low.
 */
package io.voodoo.adn.sdk.internal.core.shared.repository

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.copyTo
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.data.utils.randomUUID
import io.voodoo.adn.sdk.internal.data.utils.requestTimeoutMillis
import io.voodoo.adn.sdk.internal.core.shared.utils.toMD5
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Errors never escape as exceptions: every load path maps them to a CreativeError result; only
 * the caller's cancellation propagates.
 */
internal class AdCreativeRepositoryImpl(
    private val appContext: Context,
    private val httpClient: HttpClient
) : AdCreativeRepository {

    private val cleanupScope = CoroutineScope(Dispatchers.IO)
    private var cleanupJob: Job? = null

    /**
     * A non-2xx status maps to LoadHttpError, the request-timeout exception to LoadTimeout, and
     * any other exception to LoadError.
     */
    override suspend fun getCreativeContent(url: String): Result<String, CreativeError> {
        return try {
            val response = httpClient.get(url) {
                requestTimeoutMillis(WRAPPER_TIMEOUT_MILLIS)
            }
            if (response.status.isSuccess()) {
                Result.Success(response.bodyAsText())
            } else {
                Result.Failure(CreativeError.LoadHttpError)
            }
        } catch (e: HttpRequestTimeoutException) {
            Result.Failure(CreativeError.LoadTimeout)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Failure(CreativeError.LoadError)
        }
    }

    override suspend fun getCreativeFile(url: String): Result<File, CreativeError> =
        withContext(Dispatchers.IO) {
            // On expiry the download is cancelled and null is returned, which maps to LoadTimeout;
            // the cancellation is rethrown inside getOrLoadMediaFile, so its finally still deletes
            // the temp file.
            withTimeoutOrNull(CREATIVE_TIMEOUT) {
                getOrLoadMediaFile(url)
            } ?: Result.Failure(CreativeError.LoadTimeout)
        }

    override fun tryCleanup() = try {
        // A new cleanup is launched only when none has started or the previous one is no longer
        // active, so repeated calls during a run don't stack jobs.
        cleanupJob.let { job ->
            if (job == null || !job.isActive) {
                cleanupJob = cleanupScope.launch {
                    cleanupAdFiles()
                }
            }
        }
    } catch (t: Throwable) {
        AdnLogger.e(TAG, t)
    }

    suspend fun getOrLoadMediaFile(creativeUrl: String): Result<File, CreativeError> {
        if (creativeUrl.isEmpty()) return Result.Failure(CreativeError.NoUrlError)

        val cacheDir = getCacheDir() ?: return Result.Failure(CreativeError.CacheError)

        val md5 = creativeUrl.toMD5()

        val mediaFile = File(cacheDir, md5)
        // A zero-length file counts as missing and is downloaded again.
        if (mediaFile.exists() && mediaFile.length() > 0) return Result.Success(mediaFile)

        // Each call gets its own temp name, so concurrent loads of one URL never write the same
        // file, and the TEMP prefix lets cleanup find leftovers.
        val tempFile = File(cacheDir, randomTempFileName())

        try {
            val response = httpClient.prepareGet(creativeUrl).execute()
            if (!response.status.isSuccess()) {
                return Result.Failure(CreativeError.LoadHttpError)
            }

            val channel = response.bodyAsChannel()
            // Written in this coroutine, so the file is complete before it is renamed.
            tempFile.outputStream().use { channel.copyTo(it) }

            // A failed rename leaves no cached file; finally deletes the temp file either way.
            if (!tempFile.renameTo(mediaFile)) return Result.Failure(CreativeError.CacheError)

            return Result.Success(mediaFile)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
            return Result.Failure(CreativeError.LoadError)
        } finally {
            // After a successful rename the temp path no longer exists and this delete does
            // nothing; on any other exit it removes the partial download.
            tempFile.delete()
        }
    }

    private fun cleanupAdFiles() = try {
        getCacheDir()?.let { cacheDir ->
            // delete temp files and files older than ASSET_DEFAULT_TTL
            cacheDir.deleteFiles { it.isTempAsset() || it.isExpiredAsset() }

            // if free space is less than min, delete all files in cache
            val freeSpace = cacheDir.freeSpace
            // The limit is 10,485,760 bytes: 5 MB free wipes every file, while exactly 10 MB or a
            // reported 0 leaves them.
            if (freeSpace in 1L..<MIN_CACHE_SIZE_BYTES) {
                cacheDir.deleteFiles { it.isFile }
            }
        }
    } catch (t: Throwable) {
        AdnLogger.e(TAG, t)
    }

    /**
     * When listFiles returns null, nothing is deleted, and individual delete results are ignored.
     */
    private fun File.deleteFiles(filter: (File) -> Boolean) = listFiles(filter)?.forEach {
        it.delete()
    }

    /**
     * getDir creates the directory if absent; on failure the error is logged and null makes
     * callers report CacheError or skip cleanup.
     */
    private fun getCacheDir() = try {
        appContext.getDir(CACHE_DIR, Context.MODE_PRIVATE)
    } catch (e: Throwable) {
        AdnLogger.e(TAG, e)
        null
    }

    private fun File.isTempAsset() = name.startsWith(TEMP)
    /**
     * A lastModified of 0 is never treated as expired; the TTL is 604,800,000 ms.
     */
    private fun File.isExpiredAsset() =
        lastModified().let { it > 0 && System.currentTimeMillis() - it > ASSET_DEFAULT_TTL }

    private fun randomTempFileName() = "$TEMP${randomUUID()}"

    companion object {
        private const val WRAPPER_TIMEOUT_MILLIS = 5_000L
        /**
         * Covers the cache check and the full media download, unlike the 5-second per-request
         * limit for text content.
         */
        private val CREATIVE_TIMEOUT = 60.toDuration(DurationUnit.SECONDS)

        private const val TAG = "VastMediaRepository"

        private const val CACHE_DIR = "adn_assets"

        private const val ASSET_DEFAULT_TTL = 7 * 24 * 60 * 60 * 1000 // 1 week in millis
        private const val MIN_CACHE_SIZE_BYTES = 10 * 1024 * 1024 // 10MB

        private const val TEMP = "TEMP"
    }
}
