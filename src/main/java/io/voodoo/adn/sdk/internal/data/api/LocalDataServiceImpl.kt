/*
 * Keeps the settings the host supplies (test mode, mediation type, privacy flags and bid-token
 * parameters) in volatile fields, so a write on one thread is seen by readers on others. The
 * mediation, privacy and extra-parameter objects are built fresh from these fields on each read.
 * init must run before appInfo or deviceInfo is read, because it fills those lateinit fields.
 */
package io.voodoo.adn.sdk.internal.data.api

import android.content.Context
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.voodoo.adn.sdk.internal.domain.model.AdvertisingInfo
import io.voodoo.adn.sdk.internal.domain.model.AppInfo
import io.voodoo.adn.sdk.internal.domain.model.DeviceInfo
import io.voodoo.adn.sdk.internal.domain.model.ExtraParameters
import io.voodoo.adn.sdk.internal.domain.model.MediationInfo
import io.voodoo.adn.sdk.internal.domain.model.PrivacyInfo
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.open.AdnMediationType
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the host's settings in memory for the process lifetime; app and device info are read
 * once by init().
 */
internal class LocalDataServiceImpl : LocalDataService {
    /**
     * Read inside advertisingInfo's try block, so a call made before init gives the null, limited
     * result rather than throwing.
     */
    private lateinit var appContext: Context

    override lateinit var appInfo: AppInfo
        private set

    override lateinit var deviceInfo: DeviceInfo
        private set

    @Volatile
    override var bidTokenExtraParams: String = ""
        private set

    @Volatile
    override var isTestMode: Boolean = false

    @Volatile
    private var mediationType = AdnMediationType.NONE

    /**
     * null means the host never gave a value; the update methods can set true or false but cannot
     * reset it to null.
     */
    @Volatile
    private var hasUserConsent: Boolean? = null

    @Volatile
    private var isAgeRestrictedUser: Boolean? = null

    @Volatile
    private var adsEnforcement: Boolean? = null

    override val extraParameters: ExtraParameters
        get() = ExtraParameters(bidTokenExtraParams)

    override val mediationInfo: MediationInfo
        get() = MediationInfo(mediationType)

    override val privacyInfo: PrivacyInfo
        get() = PrivacyInfo(hasUserConsent, isAgeRestrictedUser, adsEnforcement)

    override fun init(context: Context) {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held for the life of the process.
        appContext = context.applicationContext
        val packageManager = context.packageManager
        appInfo = AppInfo(
            packageName = context.packageName,
            appName = context.applicationInfo.loadLabel(packageManager).toString(),
            appVersion = packageManager.getPackageInfo(context.packageName, 0).versionName,
        )
        // Pixel sizes are taken once, at init; a later rotation or resize does not update them.
        val metrics = context.resources.displayMetrics
        deviceInfo = DeviceInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            apiLevel = Build.VERSION.SDK_INT,
            locale = Locale.getDefault().toLanguageTag(),
            screenWidth = metrics.widthPixels,
            screenHeight = metrics.heightPixels,
            screenDensity = metrics.density,
        )
    }

    /**
     * Reads the advertising id off the main thread; without Play services it gives a null id with
     * limited ad tracking.
     */
    override suspend fun advertisingInfo(): AdvertisingInfo = withContext(Dispatchers.IO) {
        try {
            // Any exception from this call, or from reading appContext before init, ends in the
            // catch below.
            val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
            AdvertisingInfo(info.id, info.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            AdnLogger.e(TAG, e)
            // The fallback sets limited tracking to true, so it never reports tracking as allowed.
            AdvertisingInfo(null, true)
        }
    }

    override fun updateIsTestMode(isTesting: Boolean) {
        isTestMode = isTesting
    }

    override fun saveMediationType(mediationType: AdnMediationType) {
        this.mediationType = mediationType
    }

    override fun updateHasUserConsent(hasConsent: Boolean) {
        hasUserConsent = hasConsent
    }

    override fun updateIsAgeRestrictedUser(ageRestrictedUser: Boolean) {
        isAgeRestrictedUser = ageRestrictedUser
    }

    override fun updateAdsEnforcement(adsEnforcement: Boolean) {
        this.adsEnforcement = adsEnforcement
    }

    override fun updateBidTokenExtraParams(json: String) {
        bidTokenExtraParams = json
    }

    private companion object {
        const val TAG = "LocalDataService"
    }
}
