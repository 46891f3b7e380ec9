/*
 * Builds the bid token from the local data and network services and encodes it with toBase64. The
 * same code also supplies the error encoding and the app and device JSON shapes, which
 * TrackerRepositoryImpl reuses for its request body. buildBidToken reads privacy, advertising
 * info, extra parameters and the connection type on every call. Any exception while building the
 * token is returned as CallResult.error.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.BuildConfig
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.data.utils.toBase64
import io.voodoo.adn.sdk.internal.domain.model.AppInfo
import io.voodoo.adn.sdk.internal.domain.model.DeviceInfo
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import io.voodoo.adn.sdk.open.AdnAdPlacement
import org.json.JSONObject

/**
 * The bid token is a Base64 JSON object of what the bidder needs about the app, device, user
 * settings and placement; a stored extra-parameters text that is not a JSON object fails the build.
 */
internal class BidTokenRepositoryImpl(
    private val localDataService: LocalDataService,
    private val networkStateService: NetworkStateService,
) : BidTokenRepository {

    override suspend fun buildBidToken(adPlacement: AdnAdPlacement): CallResult<String> = try {
        val privacy = localDataService.privacyInfo
        val advertising = localDataService.advertisingInfo()
        // Blank text, empty or only whitespace, becomes an empty object. Anything else must parse
        // as a JSON object, or JSONObject throws JSONException and the whole token fails.
        val extraParams = localDataService.extraParameters.json
        // org.json's put drops the key when the value is null, so privacy flags the host never set
        // and a null advertising id are left out of the token instead of being written as null.
        val token = JSONObject()
            .put("sdk_version", BuildConfig.VERSION_NAME)
            .put("placement", adPlacement.value)
            .put("app", localDataService.appInfo.toJson())
            .put("device", localDataService.deviceInfo.toJson())
            .put(
                "privacy",
                JSONObject()
                    .put("has_user_consent", privacy.hasUserConsent)
                    .put("is_age_restricted_user", privacy.isAgeRestrictedUser)
                    .put("ads_enforcement", privacy.adsEnforcement),
            )
            .put("mediation", localDataService.mediationInfo.mediationType.value)
            .put("test_mode", localDataService.isTestMode)
            .put("extra_parameters", if (extraParams.isBlank()) JSONObject() else JSONObject(extraParams))
            .put(
                "advertising",
                JSONObject()
                    .put("advertising_id", advertising.advertisingId)
                    .put("limit_ad_tracking", advertising.isLimitAdTrackingEnabled),
            )
            .put("connection_type", networkStateService.currentConnectionType())
        // The token is the Base64 of the whole object's text.
        CallResult.success(token.toBase64())
    } catch (e: Exception) {
        CallResult.error(e)
    }
}

/**
 * What the bid token callback gets instead of a token: Base64 JSON `{"error": message}`, so the
 * bidder decodes it the same way as a token.
 */
internal fun buildBidTokenError(message: String): String =
    JSONObject().put("error", message).toBase64()

/**
 * A null appVersion leaves app_version out of the object.
 */
internal fun AppInfo.toJson(): JSONObject = JSONObject()
    .put("package_name", packageName)
    .put("app_name", appName)
    .put("app_version", appVersion)

/**
 * os is always "android"; the density is put in as a Double, e.g. 2.75f becomes 2.75.
 */
internal fun DeviceInfo.toJson(): JSONObject = JSONObject()
    .put("os", "android")
    .put("os_version", osVersion)
    .put("api_level", apiLevel)
    .put("manufacturer", manufacturer)
    .put("model", model)
    .put("locale", locale)
    .put("screen_width", screenWidth)
    .put("screen_height", screenHeight)
    .put("screen_density", screenDensity.toDouble())
