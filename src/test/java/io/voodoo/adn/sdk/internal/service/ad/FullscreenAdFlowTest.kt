/*
 * Exercises the public fullscreen ad flow under Robolectric and checks which callbacks a recording
 * listener receives for each kind of failed load and for rewards. Each test starts from an
 * initialized SDK, builds an ad on a live activity, triggers a load and idles the main looper
 * through awaitMain until an event arrives, then compares the recorded list. The listener's list
 * fills up across calls within one test, so a test that checks two results in a row must clear it
 * between them.
 */
package io.voodoo.adn.sdk.internal.service.ad

import android.app.Activity
import android.os.Looper
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAdImpl
import io.voodoo.adn.sdk.internal.core.shared.model.AdType
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testutil.RecordingListener
import io.voodoo.adn.testutil.awaitMain
import io.voodoo.adn.testutil.idleMain
import io.voodoo.adn.testutil.uninitializedSdk
import io.voodoo.adn.testutil.initSdk
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenAdFlowTest {
    /**
     * setup() creates, starts and resumes the activity, so the ads are built on a live activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val listener = RecordingListener()
    private val events = listener.events

    @Before
    fun initialize() = initSdk()

    /**
     * Returns the only recorded event and fails through single() if more than one arrived; canShow
     * must stay false after a failed load.
     */
    private fun loadFailure(payload: String?): String {
        val ad = AdnSdk.getInterstitialAdInstance(activity, listener)
        ad.load(AdnAdRequest.bidRequest("placement", payload))
        awaitMain { events.isNotEmpty() }
        assertFalse(ad.canShow())
        return events.single()
    }

    @Test
    fun loadFailsBeforeInitialization() {
        val notInitialized = uninitializedSdk(AdnInitializationStatus.NOT_INITIALIZED)
        // The handler is given an initializer that reports NOT_INITIALIZED, and the check follows
        // load with no looper idling, so the test expects the failure to be recorded within the
        // call.
        FullscreenAdHandler(activity, AdnAdPlacement.INTERSTITIAL, notInitialized).apply { setListener(listener) }
            .load(AdnAdRequest.bidRequest("placement", "{}"))
        assertEquals(listOf("loadFailed:SDK_NOT_INITIALIZED"), events)
    }

    @Test
    fun emptyPayloadIsNoFill() = assertEquals("loadFailed:NO_FILL", loadFailure(""))

    @Test
    fun malformedPayloadIsBadRequest() {
        // A payload cut off before its closing brace and a well-formed one whose ad type is BANNER
        // both give BAD_REQUEST; the clear keeps single() from also seeing the first result.
        assertEquals("loadFailed:BAD_REQUEST", loadFailure("{\"adType\":\"VAST\""))
        events.clear()
        assertEquals("loadFailed:BAD_REQUEST", loadFailure("{\"adType\":\"BANNER\",\"adm\":\"x\"}"))
    }

    @Test
    fun loadTimesOutWhenTheCreativeNeverFinishesLoading() {
        // Robolectric's web view never finishes a page unless told to, so the MRAID creative never loads.
        val creative = JSONObject().put("type", "mraid").put("markup", "<html><body>ad</body></html>")
        val adm = JSONObject().put("creatives", JSONArray().put(creative)).toString()
        val ad = AdnSdk.getInterstitialAdInstance(activity, listener)
        ad.load(AdnAdRequest.bidRequest("placement", JSONObject().put("adType", "COMPOSITE").put("adm", adm).toString()))
        // Each pass moves the looper clock forward one second, so the load's timeout can run out
        // well within awaitMain's real-time deadline.
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); events.isNotEmpty() }
        assertEquals(listOf("loadFailed:TIMEOUT"), events)
        assertFalse(ad.canShow())
    }

    @Test
    fun rewardIsPassedOnOnlyForRewardedAds() {
        (AdnSdk.getInterstitialAdInstance(activity, listener) as FullscreenAd.Listener).onAdRewarded()
        // The interstitial instance records nothing for a reward, while the rewarded instance
        // passes it on as "rewarded".
        assertEquals(emptyList<String>(), events)
        (AdnSdk.getRewardedAdInstance(activity, listener) as FullscreenAd.Listener).onAdRewarded()
        assertEquals(listOf("rewarded"), events)
    }

    @Test
    fun loadingAgainReleasesThePreviousInnerAd() {
        val handler = FullscreenAdHandler(activity, AdnAdPlacement.INTERSTITIAL).apply { setListener(listener) }
        val data = FullscreenAdData(AdnAdPlacement.INTERSTITIAL, AdType.VAST, "not vast", null, null, AdLayoutConfig())
        // Both loads run on one outer ad before any result arrives, and the data's markup is not
        // VAST, so the load that reports fails with INTERNAL_ERROR.
        FullscreenAdImpl(activity, data, handler).apply { load(); load() }
        awaitMain { events.isNotEmpty() }
        // An extra idle gives any late callback from the first inner ad time to arrive, so a
        // second event would show up in the list.
        idleMain()
        // The first inner ad is destroyed before its load reports, so only the second one does.
        assertEquals(listOf("loadFailed:INTERNAL_ERROR"), events)
    }
}
