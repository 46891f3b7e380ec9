/*
 * Checks the process-wide SDK entry point under Robolectric. It covers the status callbacks,
 * initialization subscribers, bid tokens that wait for initialization, how each setter shapes the
 * next decoded bid token, error tokens for extra params that are not JSON or for a failed init,
 * and verbose logging. Tokens arrive through callbacks, so the tests collect them in a
 * copy-on-write list and step the main looper until one arrives; decode then turns the Base64
 * token into JSON for the field checks. The SDK state outlives each test, so some settings, such
 * as test mode and extra params, are changed back once the token has been taken.
 */
package io.voodoo.adn.sdk

import android.util.Base64
import io.voodoo.adn.sdk.internal.service.controller.BidTokenController
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnInitializationStatus.INITIALIZED_SUCCESS
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testutil.awaitMain
import io.voodoo.adn.testutil.uninitializedSdk
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    /**
     * A getter, not a stored value, so each use asks Robolectric for the application of the test
     * that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A bid token is Base64 text of a JSON object; decoding it with NO_WRAP and parsing the result
     * gives the object the assertions read, and a token that is not Base64 JSON throws here.
     */
    private fun decode(token: String) = JSONObject(String(Base64.decode(token, Base64.NO_WRAP)))

    /**
     * Requests one token and steps the main looper until the callback has added it; only the first
     * token delivered is decoded and returned.
     */
    private fun token(placement: AdnAdPlacement): JSONObject {
        val tokens = CopyOnWriteArrayList<String>()
        AdnSdk.getBidToken(placement) { tokens += it }
        awaitMain { tokens.isNotEmpty() }
        return decode(tokens[0])
    }

    @Test
    fun initializeReportsStatusNotifiesSubscribersAndReleasesWaitingTokens() {
        // The SDK is process-wide: another test class may have initialized it already.
        val fresh = !AdnSdk.isInitialized()
        // Counts calls to a subscriber registered before any initialize call; after the two
        // initialize calls below it must be exactly 1, so subscribers are not notified a second
        // time.
        var early = 0
        AdnSdk.subscribeOnSdkInitialized { early++ }
        val tokens = CopyOnWriteArrayList<String>()
        AdnSdk.getBidToken(AdnAdPlacement.REWARDED) { tokens += it }
        // Only an SDK that was not yet initialized can show that nothing happens before init: the
        // 300 ms sleep gives a token time to arrive if it did not wait.
        if (fresh) {
            Thread.sleep(300)
            assertTrue("a token waits for init", tokens.isEmpty())
            assertEquals(0, early)
        }
        val statuses = mutableListOf<AdnInitializationStatus>()
        AdnSdk.initialize(app, AdnMediationType.NONE) { statuses += it }
        // A second initialize with another mediation type still reports INITIALIZED_SUCCESS. Both
        // callbacks must have run before initialize returned, because the next line asserts
        // without waiting.
        AdnSdk.initialize(app, AdnMediationType.IRONSOURCE) { statuses += it }
        assertEquals(listOf(INITIALIZED_SUCCESS, INITIALIZED_SUCCESS), statuses)
        assertTrue(AdnSdk.isInitialized())
        assertEquals(1, early)
        var late = 0
        // Subscribing after init runs the callback at once, since late is 1 straight away.
        AdnSdk.subscribeOnSdkInitialized { late++ }
        assertEquals(1, late)
        // The token requested before init is released once init is done; REWARDED appears in it as
        // the placement "Rewarded Video".
        awaitMain { tokens.isNotEmpty() }
        assertEquals("Rewarded Video", decode(tokens[0]).getString("placement"))
    }

    @Test
    fun settingsChangeTheNextToken() {
        AdnSdk.initialize(app, AdnMediationType.NONE) {}
        AdnSdk.setHasUserConsent(true)
        AdnSdk.setIsAgeRestrictedUser(false)
        AdnSdk.setAdsEnforcement(true)
        AdnSdk.setTestMode(true)
        // The mediation set here replaces the NONE given at initialize, and it appears in the
        // token as "maxads".
        AdnSdk.setMediationType(AdnMediationType.MAX_ADS)
        // Extra params are a JSON string, and their fields appear nested under extra_parameters,
        // for example level 7.
        AdnSdk.setBidTokenExtraParams("""{"level":7}""")
        val token = token(AdnAdPlacement.INTERSTITIAL)
        // Test mode is turned back off as soon as the token is built, so later tests do not see
        // it; the other settings made above stay as they are.
        AdnSdk.setTestMode(false)

        assertEquals("Fullscreen", token.getString("placement"))
        assertEquals(AdnSdk.getVersion(), token.getString("sdk_version"))
        val privacy = token.getJSONObject("privacy")
        assertTrue(privacy.getBoolean("has_user_consent"))
        assertFalse(privacy.getBoolean("is_age_restricted_user"))
        assertTrue(privacy.getBoolean("ads_enforcement"))
        assertTrue(token.getBoolean("test_mode"))
        assertEquals("maxads", token.getString("mediation"))
        assertEquals(7, token.getJSONObject("extra_parameters").getInt("level"))
        assertEquals(app.packageName, token.getJSONObject("app").getString("package_name"))
        // No Play services under Robolectric: no advertising id.
        assertFalse(token.getJSONObject("advertising").has("advertising_id"))
        assertTrue(token.getString("connection_type").isNotEmpty())
    }

    @Test
    fun extraParamsThatAreNotJsonGiveAnErrorToken() {
        AdnSdk.initialize(app, AdnMediationType.NONE) {}
        AdnSdk.setBidTokenExtraParams("not json")
        val token = token(AdnAdPlacement.REWARDED)
        AdnSdk.setBidTokenExtraParams("")
        // An extra-params string that does not parse turns the whole token into an error token: it
        // has an error field and none of the usual fields such as placement.
        assertTrue(token.getString("error").isNotEmpty())
        assertFalse(token.has("placement"))
    }

    @Test
    fun failedInitGivesTheInitFailureError() {
        // The controller is built on the object from uninitializedSdk in the INITIALIZED_FAILURE
        // state rather than going through AdnSdk, and it is given the callback and that object
        // directly.
        val failed = uninitializedSdk(AdnInitializationStatus.INITIALIZED_FAILURE)
        val tokens = CopyOnWriteArrayList<String>()
        BidTokenController({ tokens += it }, failed).execute(AdnAdPlacement.REWARDED)
        awaitMain { tokens.isNotEmpty() }
        // A failed init yields a token whose error text is exactly "Sdk Init Failure".
        assertEquals("Sdk Init Failure", decode(tokens[0]).getString("error"))
    }

    @Test
    fun verboseSwitchesSdkLogging() {
        // With verbose off, setting extra params writes nothing under the AdnSdkManager tag.
        AdnSdk.setVerbose(false)
        AdnSdk.setBidTokenExtraParams("""{"a":1}""")
        assertTrue(ShadowLog.getLogsForTag("AdnSdkManager").isEmpty())
        AdnSdk.setVerbose(true)
        // logBidTokenExtraParams returns the current extra-params string; with verbose on, it is
        // also logged under AdnSdkManager, and ShadowLog still holds that entry after verbose is
        // switched off again.
        assertEquals("""{"a":1}""", AdnSdk.logBidTokenExtraParams())
        AdnSdk.setVerbose(false)
        assertTrue(ShadowLog.getLogsForTag("AdnSdkManager").any { it.msg.contains("""{"a":1}""") })
    }
}
