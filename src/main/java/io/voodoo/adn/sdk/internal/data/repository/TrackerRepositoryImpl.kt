/*
 * Sends a batch of TrackingEvents as one JSON body through RemoteApiService. The body is stamped
 * once with the SDK version and with the app and device objects built by BidTokenRepositoryImpl's
 * toJson extensions. Each event becomes its own object: first the shared fields, then the attached
 * ad's bid data, then its subclass's fields. Any exception from building or sending is returned as
 * CallResult.error, so the caller decides whether to keep the events.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.BuildConfig
import io.voodoo.adn.sdk.internal.data.api.RemoteApiService
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the events in one JSON request: {"sdk_version", "app", "device", "events": [...]}, each
 * event with its name, id, time, placement, duration, the ad's data and its own fields.
 */
internal class TrackerRepositoryImpl(
    private val remoteApiService: RemoteApiService,
    private val localDataService: LocalDataService,
) : TrackerRepository {

    /**
     * An empty list still sends a body, with an empty events array.
     */
    override suspend fun sendEvent(events: List<TrackingEvent>): CallResult<Unit> = try {
        val body = JSONObject()
            .put("sdk_version", BuildConfig.VERSION_NAME)
            .put("app", localDataService.appInfo.toJson())
            .put("device", localDataService.deviceInfo.toJson())
            .put("events", JSONArray(events.map { it.toJson() }))
        // Success is returned only after sendTrackingEvents returns without throwing.
        remoteApiService.sendTrackingEvents(body.toString())
        CallResult.success(Unit)
    } catch (e: Exception) {
        CallResult.error(e)
    }

    private fun TrackingEvent.toJson(): JSONObject {
        // Null values drop their keys, so AdShown, whose duration is always null, has no duration,
        // and events without connectivity have no connectivity key.
        val json = JSONObject()
            .put("name", name.value)
            .put("id", id)
            .put("timestamp", timestamp)
            .put("placement", placement.value)
            .put("duration", duration)
            .put("connectivity", connectivity)
        // Only when ad data was attached; a null orientation or null bid fields are left out
        // rather than written as null.
        adData?.let { data ->
            json.put("ad_type", data.adType.name)
                .put("orientation", data.orientation?.name)
                .put("bid_id", data.bidData.bidId)
                .put("price", data.bidData.price)
                .put("campaign_id", data.bidData.campaignId)
                .put("creative_id", data.bidData.creativeId)
        }
        // Each subclass has a branch; AdClose, AdLoaded and AdShown add nothing beyond the shared
        // fields.
        when (this) {
            is TrackingEvent.AdClick -> {
                json.put("asset_type", assetType.value)
                // The coordinates are added only when the click carried them, e.g. a click at 12f,
                // 34f is reported with click_x 12.
                clickCoordinate?.let { click ->
                    json.put("click_x", click.clickX())
                        .put("click_y", click.clickY())
                        .put("layout_width", click.layoutWidth)
                        .put("layout_height", click.layoutHeight)
                        .put("close_x", click.closeX())
                        .put("close_y", click.closeY())
                        .put("close_size", click.closeSize)
                }
            }
            is TrackingEvent.AdLoadError -> json.put("error_stage", "load").put("error", error)
            is TrackingEvent.AdShowError -> json.put("error_stage", "show")
                .put("asset_type", assetType.value)
                .put("error", error)
            is TrackingEvent.AdTransition -> json.put("auto_transition", autoTransition)
                .put("render_state", renderState.name)
            is TrackingEvent.AdClose, is TrackingEvent.AdLoaded, is TrackingEvent.AdShown -> Unit
        }
        return json
    }
}
