/*
 * Checks the analytics path end to end under Robolectric against a LocalServer. setUp points the
 * "adn.tracker.url" system property at the server's /collect path, which answers "{}", and
 * tearDown restores the property and HttpLogger's verbosity. The first test drives a rewarded
 * FullscreenAdHandler through its callbacks and reads the events back from the recorded request
 * bodies. The second checks that events of a failed send go out with the next send. The third
 * checks that a custom HTTP logger sees requests only while verbose.
 */
package io.voodoo.adn.sdk

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.shared.model.AdType
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.XYCoordinate
import io.voodoo.adn.sdk.internal.core.shared.services.httpClientInstance
import io.voodoo.adn.sdk.internal.data.api.RemoteApiServiceImpl
import io.voodoo.adn.sdk.internal.data.repository.TrackerRepositoryImpl
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.BidData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateServiceImpl
import io.voodoo.adn.sdk.internal.logger.CustomHttpLogger
import io.voodoo.adn.sdk.internal.logger.HttpLogEvent
import io.voodoo.adn.sdk.internal.logger.HttpLogger
import io.voodoo.adn.sdk.internal.service.ad.FullscreenAdHandler
import io.voodoo.adn.sdk.internal.service.analytics.AnalyticsTracker
import io.voodoo.adn.sdk.internal.service.analytics.trackEventAsync
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.open.AdnAdPlacement.INTERSTITIAL
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testutil.LocalServer
import io.voodoo.adn.testutil.awaitMain
import io.voodoo.adn.testutil.initSdk
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val server = LocalServer()
    private val collect = server.url("/collect")
    /**
     * The previous value is kept so tearDown can restore it, or clear the property if there was
     * none.
     */
    private val trackerUrl = System.getProperty("adn.tracker.url")

    /**
     * Flattens the events array of one request body into a list of event objects.
     */
    private fun events(body: String) =
        JSONObject(body).getJSONArray("events").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Before
    fun setUp() {
        initSdk()
        System.setProperty("adn.tracker.url", collect)
        server.respond("/collect", "{}", type = "application/json")
    }

    @After
    fun tearDown() {
        trackerUrl?.let { System.setProperty("adn.tracker.url", it) } ?: System.clearProperty("adn.tracker.url")
        HttpLogger.isVerbose = false
        server.close()
    }

    @Test
    fun fullscreenEventsReachTheCollectorWithTheAdData() {
        // The bid id "analytics-bid" marks this test's events, so other requests reaching the
        // server are filtered out below.
        val ad = AdData("<VAST/>", AdType.VAST, AdLayoutConfig(), BidData("analytics-bid", 1.5, "c1", "cr1"), null)
        // The handler's callbacks, driven as the fullscreen ad drives them.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        with(AdnSdk.getRewardedAdInstance(host) as FullscreenAdHandler) {
            onRequestAdSuccess(ad)
            onLoad()
            show()
            // The 100 ms pause is what the click's duration check below relies on.
            Thread.sleep(100)
            onImpression()
            onClick(AssetType.VAST_MAIN, ClickCoordinate(XYCoordinate(12f, 34f), 100, 200, null, null))
            onAdTransition(true, RenderState.SUCCESS)
            onShowAssetError(AssetType.VAST_COMPANION, "bad image")
            onHide()
            // A second request and a failed load produce the load error event, carrying the same
            // ad data.
            onRequestAdSuccess(ad)
            onLoadError("no media")
        }
        // Events are gathered from all requests, since the tracker may split them over several
        // sends.
        val sent = { server.requests.flatMap { events(it.body) }.filter { it.optString("bid_id") == "analytics-bid" } }
        // Sent from the IO scope, so it polls; seven events carry six names because the show error
        // and the load error are both sdk_error.
        awaitMain { sent().size == 7 }
        val byName = sent().groupBy { it.getString("name") }
        assertEquals(
            setOf("sdk_loaded", "sdk_shown", "sdk_click", "sdk_transition", "sdk_error", "sdk_close"),
            byName.keys,
        )
        val click = byName.getValue("sdk_click").single()
        // The click's x of 12f is written as 12.
        assertEquals(12, click.getInt("click_x"))
        assertEquals("main", click.getString("asset_type"))
        assertEquals("VAST", click.getString("ad_type"))
        // The rewarded placement's value.
        assertEquals("Rewarded Video", click.getString("placement"))
        // At least the 100 ms paused before the click.
        assertTrue(click.getLong("duration") >= 100)
        // The error text tells the show error apart from the load error.
        val showError = byName.getValue("sdk_error").single { it.getString("error") == "bad image" }
        assertEquals("show", showError.getString("error_stage"))
        // Error events carry the connection type, whatever string the test device reports.
        assertTrue(showError.getString("connectivity").isNotEmpty())
        assertEquals("SUCCESS", byName.getValue("sdk_transition").single().getString("render_state"))
        val body = JSONObject(server.requests.first().body)
        // The body carries the app object built from the test application.
        assertEquals(RuntimeEnvironment.getApplication().packageName, body.getJSONObject("app").getString("package_name"))
    }

    @Test
    fun eventsOfAFailedSendGoWithTheNextOne() {
        // A 500 response makes the first send fail.
        server.respond("/collect", "", status = 500)
        val tracker = AnalyticsTracker(
            TrackerRepositoryImpl(RemoteApiServiceImpl(httpClientInstance()), localDataInstance()),
            NetworkStateServiceImpl(),
        )
        runBlocking { tracker.trackEventAsync(TrackingEvent.AdShown(INTERSTITIAL)) }
        // The failed event stays queued for the next send.
        assertEquals(1, tracker.eventsQueue.size)

        server.respond("/collect", "{}")
        // Once the server answers "{}" again, the next call sends the queued event together with
        // the new one.
        runBlocking { tracker.trackEventAsync(TrackingEvent.AdLoadError(INTERSTITIAL, 5, "no fill")) }
        assertTrue(tracker.eventsQueue.isEmpty())
        // One failed request and one successful request.
        assertEquals(2, server.hits("/collect"))
        // The queued event goes first, then the new one.
        assertEquals(listOf("sdk_shown", "sdk_error"), events(server.requests.last().body).map { it.getString("name") })
    }

    @Test
    fun httpLoggerGetsTheSdkRequestsOnlyWhenVerbose() {
        val logged = CopyOnWriteArrayList<HttpLogEvent>()
        HttpLogger.setCustomLogger(object : CustomHttpLogger {
            override fun log(event: HttpLogEvent) {
                logged += event
            }
        })
        val api = RemoteApiServiceImpl(httpClientInstance())
        // The probe field makes this body unique among the logged requests.
        val body = """{"events":[],"probe":"logging"}"""
        HttpLogger.isVerbose = true
        runBlocking { api.sendTrackingEvents(body) }
        // single also checks that the verbose send was logged exactly once.
        val event = logged.single { it.requestBody == body }
        assertEquals(collect, event.url)
        assertEquals("POST", event.requestType)
        assertEquals(200, event.statusCode)

        HttpLogger.isVerbose = false
        runBlocking { api.sendTrackingEvents(body) }
        // Still one: the send made without verbose was not logged.
        assertEquals(1, logged.count { it.requestBody == body })
    }
}
