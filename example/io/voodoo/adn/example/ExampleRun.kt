package io.voodoo.adn.example

import android.app.Activity
import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnSdk
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Example host app, run under Robolectric (the README has the command): starts the SDK, prints the bid token of each
 * placement, then loads, shows and closes the interstitial and rewarded ads of the bid payload files given as
 * -Dinterstitial=FILE and -Drewarded=FILE, printing every listener callback. The payloads' creatives are served from
 * example/ on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Set only by the terminal callbacks (load failed, show failed, closed); show() resets it
     * before each ad.
     */
    private var done = false

    private val listener = object : AdnFullscreenAdListener {
        override fun onAdLoaded(ad: AdnFullscreenAd) = log("onAdLoaded")
        override fun onAdLoadFailed(ad: AdnFullscreenAd, error: AdnAdError) = log("onAdLoadFailed: $error").also { done = true }
        override fun onAdShown(ad: AdnFullscreenAd) = log("onAdShown")
        override fun onAdShowFailed(ad: AdnFullscreenAd, error: AdnAdError) = log("onAdShowFailed: $error").also { done = true }
        override fun onAdClicked(ad: AdnFullscreenAd) = log("onAdClicked")
        override fun onAdClosed(ad: AdnFullscreenAd) = log("onAdClosed").also { done = true }
        override fun onAdImpression(ad: AdnFullscreenAd) = log("onAdImpression")
        override fun onAdRewarded(ad: AdnFullscreenAd) = log("onAdRewarded")
    }

    private fun log(line: String) = println("[example] $line")

    /** Lets the app run for a moment: the main looper's clock moves on while downloads run on their threads. */
    private fun runFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // The real sleep is a tenth of the span, so download threads make progress while the
        // looper clock jumps ahead. For example, 100 ms of looper time costs 10 ms of wall time.
        Thread.sleep(millis / 10)
    }

    private fun runUntil(condition: () -> Boolean) {
        // At most 600 rounds of 100 ms, so a condition gets up to 60 s of looper time. On timeout
        // it returns quietly, so callers check the state themselves.
        repeat(600) { if (condition()) return else runFor(100) }
    }

    @Test
    fun run() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
            createContext("/") { exchange ->
                val file = File("example", exchange.requestURI.path).takeIf { it.isFile }
                if (file == null) log("server: ${exchange.requestURI.path}")
                // A missing file gets 204 with length -1, which HttpServer sends with no body. A
                // file's length is sent as a fixed content length.
                exchange.sendResponseHeaders(if (file != null) 200 else 204, file?.length() ?: -1)
                exchange.responseBody.use { out -> file?.inputStream()?.use { it.copyTo(out) } }
            }
            start()
        }
        try {
            AdnSdk.initialize(host, AdnMediationType.NONE) { log("initialize: $it") }
            AdnAdPlacement.values().forEach { placement ->
                var token: String? = null
                AdnSdk.getBidToken(placement) { token = it }
                // The token arrives through a callback, so the looper has to be driven until it
                // fires.
                runUntil { token != null }
                log("bid token ${placement.name}: $token")
            }
            System.getProperty("interstitial")?.let { show(AdnSdk.getInterstitialAdInstance(host, listener), it) }
            System.getProperty("rewarded")?.let { show(AdnSdk.getRewardedAdInstance(host, listener), it) }
        } finally {
            server.stop(0)
        }
    }

    /** Loads the ad of the payload file, shows it, and taps skip or close whenever they can be tapped. */
    private fun show(ad: AdnFullscreenAd, payloadFile: String) {
        log("load $payloadFile")
        // Reset so that the close of the previous ad does not end this ad's wait.
        done = false
        ad.load(AdnAdRequest.bidRequest("example", File(payloadFile).readText()))
        runUntil { done || ad.canShow() }
        // Covers both a load failure and a timed-out load.
        if (!ad.canShow()) return
        ad.show()
        // Under Robolectric, show() only records the started intent, so the ad screen has to be
        // built here from it.
        val intent = shadowOf(host).nextStartedActivity ?: return log("no ad screen started")
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        runUntil {
            // Both tags are tried every round. A button is tapped only while it is shown and
            // clickable.
            listOf("AdSkip", "AdClose").forEach { tag ->
                screen.window.decorView.findViewWithTag<View>(tag)?.takeIf { it.isShown && it.isClickable }?.performClick()
            }
            done
        }
    }
}
