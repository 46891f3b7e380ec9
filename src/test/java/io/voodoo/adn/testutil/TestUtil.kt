package io.voodoo.adn.testutil

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import org.robolectric.Shadows.shadowOf

/** One request the local server received. */
class Recorded(val method: String, val path: String, val query: String?, val body: String)

/**
 * HTTP server on 127.0.0.1 with a free port: answers each path with what [respond] set (404 otherwise) and records
 * every request.
 */
class LocalServer : AutoCloseable {
    /**
     * The server thread reads routes while the test thread writes them, hence the synchronized
     * blocks.
     */
    private val routes = HashMap<String, Triple<Int, ByteArray, String>>()
    /**
     * Appended on the server thread and read on the test thread without a lock.
     */
    val requests = CopyOnWriteArrayList<Recorded>()
    /**
     * Port 0 lets the system pick a free port; backlog 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Recorded before the route lookup, so requests answered with 404 are counted too.
            requests += Recorded(
                exchange.requestMethod, path, exchange.requestURI.rawQuery,
                exchange.requestBody.readBytes().decodeToString(),
            )
            // Routes match the exact path only; the query string plays no part.
            val (status, body, type) = synchronized(routes) { routes[path] } ?: Triple(404, ByteArray(0), "text/plain")
            exchange.responseHeaders.add("Content-Type", type)
            // For HttpServer, -1 means no body, while 0 would mean a chunked body.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun respond(path: String, body: ByteArray, status: Int = 200, type: String = "application/octet-stream") {
        synchronized(routes) { routes[path] = Triple(status, body, type) }
    }

    fun respond(path: String, body: String, status: Int = 200, type: String = "text/plain") =
        respond(path, body.toByteArray(), status, type)

    /**
     * Counts by path only, so requests with different queries all count.
     */
    fun hits(path: String) = requests.count { it.path == path }

    override fun close() = server.stop(0)
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [condition] holds, failing after [timeoutMs]. */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (condition()) return
        // The condition is checked before the deadline, so it gets at least one try even when
        // timeoutMs is 0.
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        // Gives background threads, such as the server's, time to progress between idles.
        Thread.sleep(10)
    }
}

/**
 * Initializes the SDK (once per JVM) and points it at this test's application, since Robolectric gives each test a
 * new one while the SDK keeps the first.
 */
fun initSdk() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    io.voodoo.adn.sdk.open.AdnSdk.initialize(app, io.voodoo.adn.sdk.open.AdnMediationType.NONE) { }
    // Runs on every call, because initialize keeps the first application while Robolectric gives
    // each test a new one.
    io.voodoo.adn.sdk.internal.core.shared.utils.ApplicationContext.update(app)
}

/** Records the public listener's callbacks by name, e.g. "loaded", "loadFailed:NO_FILL". */
class RecordingListener : io.voodoo.adn.sdk.open.AdnFullscreenAdListener {
    val events = CopyOnWriteArrayList<String>()
    private fun record(event: String) { events += event }
    override fun onAdLoaded(ad: AdnFullscreenAd) = record("loaded")
    override fun onAdLoadFailed(ad: AdnFullscreenAd, error: AdnAdError) = record("loadFailed:${error.name}")
    override fun onAdShown(ad: AdnFullscreenAd) = record("shown")
    override fun onAdShowFailed(ad: AdnFullscreenAd, error: AdnAdError) = record("showFailed")
    override fun onAdClicked(ad: AdnFullscreenAd) = record("clicked")
    override fun onAdClosed(ad: AdnFullscreenAd) = record("closed")
    override fun onAdImpression(ad: AdnFullscreenAd) = record("impression")
    override fun onAdRewarded(ad: AdnFullscreenAd) = record("rewarded")
}

/** A small PNG image. */
fun pngBytes(): ByteArray = java.io.ByteArrayOutputStream().also {
    // PNG is lossless, so Android ignores the quality of 100.
    android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/** An SDK initializer that never initializes and reports [status] to whoever awaits it. */
internal fun uninitializedSdk(status: io.voodoo.adn.sdk.open.AdnInitializationStatus) =
    object : io.voodoo.adn.sdk.internal.service.manager.SdkInitializer {
        // Returns at once without suspending.
        override suspend fun awaitInitializationComplete() = status
        override fun initialize(
            context: android.content.Context,
            mediationType: io.voodoo.adn.sdk.open.AdnMediationType,
            initializationCallback: io.voodoo.adn.sdk.open.AdnInitializationCallback?,
        ) = Unit
        override fun isInitialized() = false
        override fun subscribeOnSdkInitialized(listener: io.voodoo.adn.sdk.open.OnSdkInitializedListener) = Unit
    }
