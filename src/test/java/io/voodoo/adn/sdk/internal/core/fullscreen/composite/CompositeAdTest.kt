package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.core.view.children
import io.voodoo.adn.R
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testutil.LocalServer
import io.voodoo.adn.testutil.RecordingListener
import io.voodoo.adn.testutil.initSdk
import io.voodoo.adn.testutil.pngBytes
import io.voodoo.adn.testutil.awaitMain
import io.voodoo.adn.testutil.idleMain
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** The SDK's own web views finish each page load (Robolectric's never do) and keep every URL (and JS) loaded. */
@Implements(WebView::class)
class LoadingWebViewShadow : ShadowWebView() {
    /**
     * Every loadUrl argument in call order, including javascript: URLs; sentJs keeps only those.
     */
    val urls = CopyOnWriteArrayList<String>()

    @Implementation
    override fun setWebViewClient(client: WebViewClient) {
        // Switched on as soon as the SDK attaches its client, so the loads that follow report
        // success to that client.
        performSuccessfulPageLoadClientCallbacks()
        super.setWebViewClient(client)
    }

    @Implementation
    override fun loadUrl(url: String) {
        urls += url
        super.loadUrl(url)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadingWebViewShadow::class])
class CompositeAdTest {
    /**
     * A host activity is created and resumed for each test; show reads the next activity it
     * started.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = LocalServer()
    private val listener = RecordingListener()
    private val events = listener.events

    @Before
    fun initialize() {
        initSdk()
        // Served as image/png so static creatives pointing at /img.png load.
        server.respond("/img.png", pngBytes(), type = "image/png")
    }

    @After
    fun close() = server.close()

    private fun creative(type: String, content: String, click: String) = JSONObject().put("type", type)
        .put(if (type == "mraid") "markup" else "url", content)
        .put("clickThroughUrl", "https://landing.example/$click")
        .put("clickTrackers", JSONArray().put(server.url("/$click")))

    /**
     * Every ad's impression tracker is the server's /imp, whose hit count the tests check.
     */
    private fun admOf(vararg creatives: JSONObject) = JSONObject().put("creatives", JSONArray(creatives.toList()))
        .put("impressionTracking", JSONArray().put(server.url("/imp"))).toString()

    /**
     * By default a new interstitial instance is loaded; passing ad reloads an existing one. putOpt
     * leaves orientation out when it is null. It waits for the first event, which is either loaded
     * or loadFailed.
     */
    private fun load(
        adm: String,
        orientation: String? = null,
        ad: AdnFullscreenAd = AdnSdk.getInterstitialAdInstance(host, listener),
    ): AdnFullscreenAd = ad.apply {
        val payload = JSONObject().put("adType", "COMPOSITE").put("adm", adm).put("bid", JSONObject().put("id", "b1"))
            .putOpt("orientation", orientation)
        load(AdnAdRequest.bidRequest("placement", payload.toString()))
        awaitMain { events.isNotEmpty() }
    }

    /**
     * Set by show, so a test can drive the activity's lifecycle afterwards.
     */
    private lateinit var screenController: ActivityController<CompositeAdActivity>

    /**
     * Robolectric only records the intent of the activity the ad starts from the host, so the test
     * builds CompositeAdActivity from that intent itself.
     */
    private fun show(ad: AdnFullscreenAd): CompositeAdActivity {
        ad.show()
        val intent = shadowOf(host).nextStartedActivity
        screenController = Robolectric.buildActivity(CompositeAdActivity::class.java, intent).setup()
        val screen = screenController.get()
        awaitMain { "impression" in events }
        return screen
    }

    /**
     * Depth-first search that returns the first WebView in the view tree, or null if there is
     * none.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** What the creative's adn.mraid.js does: navigate to an mraid:// URL. */
    private fun WebView.send(url: String) = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request(url)).also { idleMain() }

    /**
     * Pulls the custom shadow off the web view to read its recorded URLs.
     */
    private fun sentJs(web: WebView) = Shadow.extract<LoadingWebViewShadow>(web).urls.filter { it.startsWith("javascript:") }

    /**
     * Takes the next started activity off the host's queue (each call takes one), checks that it
     * is a VIEW intent and returns its URL.
     */
    private fun openedUrl() = shadowOf(host).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString }

    /** Waits out the countdown, then taps the skip/close button. */
    private fun tapDismiss(screen: Activity) {
        // The clickable zone inside the close button; it stays unclickable while the countdown
        // runs.
        val zone = screen.findViewById<View>(R.id.adn__compositeAdCloseButton).findViewById<View>(R.id.adn__countdownClickZone)
        assertFalse(zone.isClickable)
        // Six seconds of main looper time is enough to end the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(zone.isClickable)
        zone.performClick()
        idleMain()
    }

    @Test
    fun mraidThenStaticImageIsShownClickedSkippedAndClosed() {
        // Two creatives in order, MRAID first and then the static image, each with its own click
        // name.
        val ad = load(admOf(creative("mraid", MARKUP, "mraidClick"), creative("static", server.url("/img.png"), "staticClick")))
        assertTrue(ad.canShow())
        val screen = show(ad)
        assertEquals(listOf("loaded", "shown", "impression"), events)
        awaitMain { server.hits("/imp") == 1 }

        val web = screen.window.decorView.webView()!!
        // After the page load the SDK has set up the MRAID state with these calls, in any order.
        assertTrue(sentJs(web).containsAll(listOf(
            "javascript:mraid._setPlacementType(\"interstitial\")",
            "javascript:mraid._setViewable(true)",
            "javascript:mraid._setState(\"default\")",
            "javascript:mraid._fireReady()",
        )))
        // mraid.open() is a click: its trackers fire once, the creative's landing page opens each time.
        repeat(2) {
            assertTrue(web.send("mraid://open?url=https%3A%2F%2Fcreative.example"))
            assertEquals("https://landing.example/mraidClick", openedUrl())
        }
        // Two opens still hit the MRAID click tracker only once.
        awaitMain { server.hits("/mraidClick") == 1 }

        tapDismiss(screen) // skip: the static image replaces the MRAID creative
        // After the skip, the content layout's first child is the image and the MRAID web view has
        // been destroyed.
        val image = screen.findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout).getChildAt(0)
        assertTrue(image is ImageView)
        assertTrue(shadowOf(web).wasDestroyCalled())
        // Clicking the image opens its own landing page and adds a third "clicked" event.
        image.performClick()
        idleMain()
        assertEquals("https://landing.example/staticClick", openedUrl())

        tapDismiss(screen) // close on the last creative
        // Three clicks (two MRAID opens and one image) and a single closed event, after which the
        // ad counts as expired.
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "clicked", "clicked", "closed"), events)
        assertTrue(screen.isFinishing)
        assertTrue(ad.isExpired())
        assertEquals(1, server.hits("/imp"))
        assertEquals(1, server.hits("/mraidClick"))
    }

    @Test
    fun backClosesTheAdOnceAndTheSameInstanceLoadsAgain() {
        val adm = admOf(creative("static", server.url("/img.png"), "click"))
        val ad = load(adm)
        // One back press closes the ad; destroying the activity afterwards must not add a second
        // "closed" event.
        show(ad).onBackPressedDispatcher.onBackPressed()
        screenController.pause().stop().destroy()
        assertEquals(listOf("loaded", "shown", "impression", "closed"), events)
        assertTrue(ad.isExpired())
        events.clear()
        // After expiring, the same instance can load again and reports only "loaded".
        assertTrue(load(adm, ad = ad).canShow())
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun mraidCommandsAreAnsweredThroughTheBridge() {
        // The payload's orientation "1" makes the screen request landscape.
        val screen = show(load(admOf(creative("mraid", MARKUP, "click")), orientation = "1"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        val web = screen.window.decorView.webView()!!
        // Resizing an interstitial is refused with an MRAID error event.
        assertTrue(web.send("mraid://resize?width=10&height=10"))
        // The refusal comes back as the last javascript: call the SDK made.
        assertEquals("javascript:mraid._fireError(\"resize\",\"Not allowed to resize from an interstitial ad\")", sentJs(web).last())
        // A plain https URL is not overridden, so the web view loads it itself.
        assertFalse(web.send("https://creative.example/page"))
        // Any mraid.js the markup asks for is served from the SDK's assets.
        val mraidJs = shadowOf(web).webViewClient.shouldInterceptRequest(web, request("https://cdn.example/mraid.js"))
        // The only check on the served script is that its text contains getVersion.
        assertTrue(mraidJs!!.data.bufferedReader().readText().contains("getVersion"))
        // The creative's own close on the last creative hides it and closes the ad.
        assertTrue(web.send("mraid://close"))
        assertTrue("javascript:mraid._setState(\"hidden\")" in sentJs(web))
        // The MRAID close is reported to the listener as the last event, "closed".
        assertEquals("closed", events.last())
    }

    @Test
    fun malformedAdmAndCreativeThatFailsToLoadAreLoadErrors() {
        // A creative of type "video" cannot be built, so the load fails with INTERNAL_ERROR and
        // canShow stays false.
        assertFalse(load("{\"creatives\":[{\"type\":\"video\",\"url\":\"x\"}]}").canShow())
        assertEquals(listOf("loadFailed:INTERNAL_ERROR"), events)
        events.clear()
        // An image that returns 404 fails the load in the same way; the single hit shows it was
        // requested only once.
        assertFalse(load(admOf(creative("static", server.url("/missing.png"), "click"))).canShow())
        assertEquals(listOf("loadFailed:INTERNAL_ERROR"), events)
        assertEquals(1, server.hits("/missing.png"))
    }

    private companion object {
        /**
         * The markup asks for mraid.js by a relative path, which the client's
         * shouldInterceptRequest answers.
         */
        const val MARKUP = "<html><head><script src=\"mraid.js\"></script></head><body>ad</body></html>"
    }
}
