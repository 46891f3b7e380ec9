/*
 * Gives apps a static entry point to the SDK. The class cannot be instantiated, and every
 * companion function forwards to SdkManager. @JvmStatic lets Java call each function as
 * AdnSdk.method. The interstitial and rewarded getters differ only in the placement they pass, and
 * their listener defaults to null so Kotlin callers may leave it out.
 */
package io.voodoo.adn.sdk.open

import android.app.Activity
import android.content.Context
import io.voodoo.adn.sdk.internal.service.manager.SdkManager

public class AdnSdk private constructor() {
    public companion object {
        @JvmStatic
        public fun getBidToken(
            adPlacement: AdnAdPlacement,
            callback: AdnBidTokenCallback,
        ) {
            SdkManager.getBidToken(adPlacement, callback)
        }

        /**
         * Each call returns a new ad object for the interstitial placement, bound to the given
         * activity.
         */
        @JvmStatic
        public fun getInterstitialAdInstance(
            activity: Activity,
            interstitialAdListener: AdnFullscreenAdListener? = null,
        ): AdnFullscreenAd =
            SdkManager.getFullscreenAdInstance(
                activity,
                AdnAdPlacement.INTERSTITIAL,
                interstitialAdListener,
            )

        /**
         * Same as the interstitial getter but with the rewarded placement.
         */
        @JvmStatic
        public fun getRewardedAdInstance(
            activity: Activity,
            rewardedAdListener: AdnFullscreenAdListener? = null,
        ): AdnFullscreenAd =
            SdkManager.getFullscreenAdInstance(
                activity,
                AdnAdPlacement.REWARDED,
                rewardedAdListener,
            )

        @JvmStatic
        public fun getVersion(): String = SdkManager.sdkVersion()

        /**
         * Only the first call runs setup; later calls receive the current status through the
         * callback, which may be INITIALIZING while setup is still running.
         */
        @JvmStatic
        public fun initialize(
            context: Context,
            mediationType: AdnMediationType,
            initializationCallback: AdnInitializationCallback,
        ) = SdkManager.initialize(context, mediationType, initializationCallback)

        @JvmStatic
        public fun isInitialized(): Boolean = SdkManager.isInitialized()

        /**
         * Also writes the stored value to the debug log before returning it.
         */
        @JvmStatic
        public fun logBidTokenExtraParams(): String = SdkManager.logBidTokenExtraParams()

        @JvmStatic
        public fun setAdsEnforcement(adsEnforcement: Boolean) =
            SdkManager.setAdsEnforcement(adsEnforcement)

        /**
         * The string is stored as given and is what logBidTokenExtraParams later returns.
         */
        @JvmStatic
        public fun setBidTokenExtraParams(jsonString: String) =
            SdkManager.setBidTokenExtraParams(jsonString)

        @JvmStatic
        public fun setHasUserConsent(hasUserConsent: Boolean) =
            SdkManager.setHasUserConsent(hasUserConsent)

        @JvmStatic
        public fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) =
            SdkManager.setIsAgeRestrictedUser(isAgeRestrictedUser)

        @JvmStatic
        public fun setMediationType(mediationType: AdnMediationType) =
            SdkManager.setMediationType(mediationType)

        /**
         * The test-mode flag is saved to local data in the same way as the other flags.
         */
        @Suppress("UNUSED")
        @JvmStatic
        public fun setTestMode(isTesting: Boolean) = SdkManager.setTestMode(isTesting)

        /**
         * Changes the logger's verbose flag at once, with no initialization check.
         */
        @JvmStatic
        public fun setVerbose(isVerbose: Boolean) = SdkManager.setIsVerbose(isVerbose)

        /**
         * If setup has already succeeded, the listener is called at once on the caller's thread.
         * Otherwise it is kept and called after a later success, and never after a failure.
         */
        @Suppress("UNUSED")
        @JvmStatic
        public fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) =
            SdkManager.subscribeOnSdkInitialized(listener)
    }
}
