/*
 * Declares the locally held data an ad request draws on: app, device, privacy, mediation and extra
 * parameters, plus a bid-token extras string. Read-only properties expose current values. The
 * update and save methods change consent, age restriction, ads enforcement, test mode, mediation
 * type and bid-token extras. init needs an Android Context, and advertisingInfo is a suspend call,
 * so it must run from a coroutine.
 */
package io.voodoo.adn.sdk.internal.domain.service

import android.content.Context
import io.voodoo.adn.sdk.internal.domain.model.AdvertisingInfo
import io.voodoo.adn.sdk.internal.domain.model.AppInfo
import io.voodoo.adn.sdk.internal.domain.model.DeviceInfo
import io.voodoo.adn.sdk.internal.domain.model.ExtraParameters
import io.voodoo.adn.sdk.internal.domain.model.MediationInfo
import io.voodoo.adn.sdk.internal.domain.model.PrivacyInfo
import io.voodoo.adn.sdk.open.AdnMediationType

interface LocalDataService {
    val appInfo: AppInfo
    val deviceInfo: DeviceInfo
    val extraParameters: ExtraParameters
    val mediationInfo: MediationInfo
    val privacyInfo: PrivacyInfo
    val bidTokenExtraParams: String

    /**
     * Test mode can be changed through this property or through updateIsTestMode.
     */
    var isTestMode: Boolean

    fun init(context: Context)
    suspend fun advertisingInfo(): AdvertisingInfo
    fun updateIsTestMode(isTesting: Boolean)
    fun saveMediationType(mediationType: AdnMediationType)
    fun updateHasUserConsent(hasConsent: Boolean)
    fun updateIsAgeRestrictedUser(ageRestrictedUser: Boolean)
    fun updateAdsEnforcement(adsEnforcement: Boolean)
    fun updateBidTokenExtraParams(json: String)
}
