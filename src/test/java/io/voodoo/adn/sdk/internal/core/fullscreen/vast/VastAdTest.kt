/*
 * Plays VAST ads end to end. The adm XML from vast() points every tracker at a LocalServer. show
 * loads the ad through the public API in a VAST bid payload and builds VastActivity from the
 * intent recorded on the application. The tests then step the main looper with advanceUntil while
 * checking listener events and server hits. They cover clicks, skipping to the companion image,
 * close, back press, full playback with progress beacons and a reward, a broken video that falls
 * through to the companion, and a failed media download. Wrapper resolution and parse errors go
 * through VastAdParser directly.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.helpers.VastAdParser
import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.SimplifiedExoPlayer
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testutil.LocalServer
import io.voodoo.adn.testutil.RecordingListener
import io.voodoo.adn.testutil.initSdk
import io.voodoo.adn.testutil.pngBytes
import io.voodoo.adn.testutil.awaitMain
import java.time.Duration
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * VAST ads served from a local server and shown under Robolectric. ExoPlayer plays tiny.mp4 with no
 * codecs (its tracks are unsupported, but the position runs to the end), so no video frame is ever
 * rendered: the tests call the player's onRenderedFirstFrame callback themselves.
 */
@RunWith(RobolectricTestRunner::class)
class VastAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = LocalServer()
    private val listener = RecordingListener()
    private val events = listener.events

    @Before
    fun setUp() {
        // ExoPlayer's MediaCodecUtil caches decoder lookups in static state; clearing it stops one
        // test's codec results carrying over into the next.
        MediaCodecUtil.clearDecoderInfoCache()
        initSdk()
        // The test resource tiny.mp4 is real video, and broken.mp4 is plain text, so it downloads
        // but fails to play.
        server.respond("/media.mp4", javaClass.getResourceAsStream("/media/tiny.mp4")!!.readBytes())
        server.respond("/broken.mp4", "not a video")
        server.respond("/end.png", pngBytes())
        // Every tracker path answers with an empty body, so each request is recorded and counted.
        listOf("/imp", "/error", "/click", "/start", "/q1", "/mid", "/q3", "/complete", "/p50", "/skip", "/close", "/cview")
            .forEach { server.respond(it, "") }
    }

    @After
    fun tearDown() = server.close()

    /**
     * A VAST 3.0 inline ad with a one-second linear creative and a PNG companion. A webm file is
     * listed before the mp4, and the parsed media is the mp4 (see the wrapper test), so media
     * swaps only the mp4's URL. The SDK fills the [ERRORCODE], [CONTENTPLAYHEAD] and
     * [CACHEBUSTING] macros; the tests check what it puts in their place.
     */
    private fun vast(media: String = "/media.mp4") = """
        <VAST version="3.0"><Ad id="1"><InLine>
          <Impression><![CDATA[${server.url("/imp")}]]></Impression>
          <Error>${server.url("/error")}?code=[ERRORCODE]</Error>
          <Creatives><Creative><Linear>
            <Duration>00:00:01</Duration>
            <TrackingEvents>
              <Tracking event="start">${server.url("/start")}</Tracking>
              <Tracking event="firstQuartile">${server.url("/q1")}</Tracking>
              <Tracking event="midpoint">${server.url("/mid")}</Tracking>
              <Tracking event="thirdQuartile">${server.url("/q3")}</Tracking>
              <Tracking event="complete">${server.url("/complete")}</Tracking>
              <Tracking event="progress" offset="50%">${server.url("/p50")}</Tracking>
              <Tracking event="skip">${server.url("/skip")}?at=[CONTENTPLAYHEAD]</Tracking>
              <Tracking event="closeLinear">${server.url("/close")}</Tracking>
            </TrackingEvents>
            <VideoClicks>
              <ClickThrough>https://advertiser.example/landing</ClickThrough>
              <ClickTracking>${server.url("/click")}</ClickTracking>
            </VideoClicks>
            <MediaFiles>
              <MediaFile delivery="progressive" type="video/webm">${server.url("/media.webm")}</MediaFile>
              <MediaFile delivery="progressive" type="video/mp4">${server.url(media)}</MediaFile>
            </MediaFiles>
          </Linear></Creative>
          <Creative><CompanionAds><Companion>
            <StaticResource creativeType="image/png">${server.url("/end.png")}</StaticResource>
            <TrackingEvents><Tracking event="creativeView">${server.url("/cview")}?cb=[CACHEBUSTING]</Tracking></TrackingEvents>
          </Companion></CompanionAds></Creative></Creatives>
        </InLine></Ad></VAST>
    """

    private lateinit var screenController: ActivityController<VastActivity>

    /** Loads through the public API with 1 s skip and close delays, and opens the VAST screen. */
    private fun show(
        adm: String = vast(),
        rewarded: Boolean = false,
        ad: AdnFullscreenAd = if (rewarded) AdnSdk.getRewardedAdInstance(host, listener) else AdnSdk.getInterstitialAdInstance(host, listener),
    ): VastActivity {
        // The same layout object sets both the skip button's and the close button's delay.
        val delay = JSONObject().put("delay", "5")
        ad.load(AdnAdRequest.bidRequest("placement", JSONObject().put("adType", "VAST").put("adm", adm)
            .put("bid", JSONObject().put("id", "b1"))
            .put("layout", JSONObject().put("skipButton", delay).put("closeButton", delay)).toString()))
        // Loading includes the media download, so the wait is up to 20 s; only "loaded" may have
        // been reported by then.
        awaitMain(20_000) { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        ad.show()
        // The VAST screen is started through the application, not the host activity, so its intent
        // is read from the application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        screenController = Robolectric.buildActivity(VastActivity::class.java, intent).setup()
        return screenController.get()
    }

    /**
     * Cast to ExoPlayer so the test can change the playback speed and read isPlaying.
     */
    private fun VastActivity.player() = findViewById<StyledPlayerView>(R.id.adn__linearVideoView).player as ExoPlayer

    /**
     * Reads the private videoPlayer field of the linear renderer view by reflection; renaming or
     * retyping that field breaks this helper.
     */
    private fun VastActivity.renderFirstFrame() = (LinearRendererImpl::class.java.getDeclaredField("videoPlayer")
        .apply { isAccessible = true }.get(findViewById(R.id.adn__linearRenderer)) as SimplifiedExoPlayer).onRenderedFirstFrame()

    private fun VastActivity.companionShown() = findViewById<View>(R.id.adn__companionRenderer).visibility == View.VISIBLE

    /** Runs the main looper's clock forward (ExoPlayer's clock with it) until [condition] holds. */
    private fun advanceUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // Fails after 20 s of real time, and the message lists the events and the server paths
            // hit so far.
            check(System.currentTimeMillis() < deadline) { "not reached; events $events, hits ${server.requests.map { it.path }}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The short real sleep lets work off the main thread, such as server requests and
            // media loading, make progress between the 20 ms looper steps.
            Thread.sleep(2)
        }
    }

    /**
     * Waits for at least count hits; exact counts are asserted separately.
     */
    private fun awaitHits(path: String, count: Int = 1) = advanceUntil { server.hits(path) >= count }

    @Test
    fun clickSkipThenCompanionAndClose() {
        val screen = show()
        screen.player().setPlaybackSpeed(0.25f) // 4 s of video, so the 1 s skip countdown ends first
        // The first frame is only reported once playback has started, and the impression tracker
        // fires after it.
        advanceUntil { screen.player().isPlaying }
        screen.renderFirstFrame()
        awaitHits("/imp")
        assertEquals(listOf("loaded", "shown", "impression"), events)

        val video = screen.findViewById<View>(R.id.adn__linearClickThroughView)
        // Each click adds one "clicked" event and opens the landing page, but the click tracker is
        // hit only once over both clicks.
        repeat(2) {
            video.performClick()
            advanceUntil { events.count { it == "clicked" } == it + 1 }
            val open = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://advertiser.example/landing", open.action to open.dataString)
        }
        awaitHits("/click")

        // The skip button is found by its "AdSkip" tag rather than by id.
        val skip = screen.window.decorView.findViewWithTag<View>("AdSkip")
        advanceUntil { skip.isClickable }
        skip.performClick()
        // Skipping shows the companion and fires its creativeView tracker and the skip tracker,
        // each once.
        advanceUntil { screen.companionShown() && server.hits("/cview") == 1 && server.hits("/skip") == 1 }
        // The playhead fills [CONTENTPLAYHEAD] URL-encoded, with colons as %3A, for example
        // at=00%3A00%3A01.250.
        assertTrue(server.requests.single { it.path == "/skip" }.query!!.matches(Regex("at=00%3A00%3A0\\d\\.\\d{3}")))
        // [CACHEBUSTING] is replaced by digits only.
        assertTrue(server.requests.single { it.path == "/cview" }.query!!.matches(Regex("cb=\\d+")))

        // The video was clicked, so the companion's close button needs no countdown.
        screen.window.decorView.findViewWithTag<View>("AdClose").apply { advanceUntil { isClickable } }.performClick()
        advanceUntil { "closed" in events }
        awaitHits("/close")
        assertTrue(screen.isFinishing)
        listOf("/imp", "/click", "/start", "/skip", "/close").forEach { assertEquals(it, 1, server.hits(it)) }
        // Neither complete nor error is ever sent on a skipped video.
        assertEquals(listOf(0, 0), listOf(server.hits("/complete"), server.hits("/error")))
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "clicked", "closed"), events)
    }

    @Test
    fun backClosesTheAdOnceAndTheSameInstanceLoadsAgain() {
        val ad = AdnSdk.getInterstitialAdInstance(host, listener)
        show(ad = ad).onBackPressedDispatcher.onBackPressed()
        screenController.pause().stop().destroy()
        // No impression is reported: this test neither renders a first frame nor reaches the
        // companion.
        assertEquals(listOf("loaded", "shown", "closed"), events)
        assertTrue(ad.isExpired())
        events.clear()
        show(ad = ad) // loads ("loaded") and shows again
    }

    @Test
    fun fullPlaybackFiresEachProgressBeaconOnceAndRewards() {
        // Rewarded, at normal speed, so the video plays to its end.
        val screen = show(rewarded = true)
        advanceUntil { screen.companionShown() && "rewarded" in events }
        listOf("/start", "/q1", "/mid", "/p50", "/q3", "/complete", "/cview", "/imp").forEach { awaitHits(it) }
        // A further second of looper time gives a repeated beacon the chance to fire before the
        // exactly-once checks.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        listOf("/start", "/q1", "/mid", "/p50", "/q3", "/complete", "/cview", "/imp").forEach { assertEquals(it, 1, server.hits(it)) }
        // Without a rendered video frame the companion's display is the impression.
        assertEquals(listOf("loaded", "shown", "rewarded", "impression"), events)
    }

    @Test
    fun videoErrorFallsThroughToTheCompanion() {
        // Load still succeeds because the broken file downloads; only playback fails.
        val screen = show(vast(media = "/broken.mp4"))
        advanceUntil { screen.companionShown() && "impression" in events }
        awaitHits("/error")
        // A playback failure fires the error tracker with code 400 and never fires start.
        assertEquals("code=400", server.requests.single { it.path == "/error" }.query)
        assertEquals(0, server.hits("/start"))
    }

    @Test
    fun mediaDownloadFailureFailsTheLoad() {
        AdnSdk.getInterstitialAdInstance(host, listener).load(AdnAdRequest.bidRequest("placement",
            JSONObject().put("adType", "VAST").put("adm", vast(media = "/missing.mp4")).put("bid", JSONObject()).toString()))
        // The media is downloaded while loading, so a 404 on the mp4 fails the load.
        awaitMain(20_000) { events.isNotEmpty() && server.hits("/error") == 1 }
        assertEquals(listOf("loadFailed:INTERNAL_ERROR"), events)
        // The failed download fires the error tracker with code 401.
        assertEquals("code=401", server.requests.single { it.path == "/error" }.query)
    }

    @Test
    fun wrapperIsFollowedAndMerged() = runBlocking {
        // A wrapper whose VASTAdTagURI points at the given server path, with its own impression,
        // error and start trackers.
        val wrapper = { uri: String -> """
            <VAST version="3.0"><Ad><Wrapper>
              <VASTAdTagURI>${server.url(uri)}</VASTAdTagURI>
              <Impression>${server.url("/wimp")}</Impression>
              <Error>${server.url("/werror")}?code=[ERRORCODE]</Error>
              <Creatives><Creative><Linear><TrackingEvents>
                <Tracking event="start">${server.url("/wstart")}</Tracking>
              </TrackingEvents></Linear></Creative></Creatives>
            </Wrapper></Ad></VAST>""" }
        server.respond("/inline.xml", vast())
        // The parser fetches /inline.xml through the tag URI and merges both documents.
        val ad = (VastAdParser().parse(wrapper("/inline.xml")) as Result.Success).value
        // Impressions and start trackers are concatenated, the wrapper's first; the media file and
        // the companion come from the inline ad.
        assertEquals(listOf(server.url("/wimp"), server.url("/imp")), ad.impressionUrls)
        assertEquals(server.url("/media.mp4"), ad.linear.networkMediaResource)
        assertEquals(server.url("/end.png"), ad.companion?.imageUrl)
        assertEquals(listOf(server.url("/wstart"), server.url("/start")),
            ad.linear.tracking.events.filter { it.event == "start" }.map { it.url })

        // A tag URI that cannot be fetched gives WrapperError and fires the wrapper's error
        // tracker with code 300, which arrives later, hence the wait.
        assertEquals(Result.Failure(VastError.WrapperError), VastAdParser().parse(wrapper("/gone.xml")))
        awaitMain { server.hits("/werror") == 1 }
        assertEquals("code=300", server.requests.single { it.path == "/werror" }.query)
        // Truncated XML gives XmlParsingError.
        assertEquals(Result.Failure(VastError.XmlParsingError), VastAdParser().parse("<VAST><Ad>"))
        // With the mp4 renamed to ogg, only webm and ogg files remain, and the parser reports
        // NoSupportedMediaError.
        assertEquals(Result.Failure(VastError.NoSupportedMediaError), VastAdParser().parse(vast().replace("video/mp4", "video/ogg")))
    }
}
