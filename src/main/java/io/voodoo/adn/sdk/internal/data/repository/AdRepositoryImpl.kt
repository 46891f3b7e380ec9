/*
 * Turns the bid payload carried by a bid request into AdData, with no network call. requestAd
 * parses the payload with the injected Json and requires adm and adType. It builds the layout from
 * the optional "layout" object through layoutConfig, which shares the position, size, clickRatio
 * and delay lookups between buttons. Each enum lookup compares the payload text with every entry's
 * key and gives null when none matches, so unknown values fall back to defaults instead of
 * failing. Any exception inside requestAd comes back as CallResult.error, not thrown.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.sdk.internal.core.shared.model.AdType
import io.voodoo.adn.sdk.internal.core.shared.ui.color
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.AdOrientation
import io.voodoo.adn.sdk.internal.domain.model.BidData
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.LearnMoreButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.ProgressbarConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.open.AdnAdRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Reads the ad from the bid payload the mediation hands in (format in the README); no network call is
 * made here.
 */
internal class AdRepositoryImpl(private val jsonParser: Json) : AdRepository {

    /**
     * The whole body is one try expression, so every thrown Exception in parsing becomes the
     * returned error.
     */
    override suspend fun requestAd(request: AdnAdRequest): CallResult<AdData> = try {
        // The cast throws ClassCastException for any other kind of request, which is caught below;
        // a null payload is turned into an empty string and goes to the parser like any other
        // text.
        val payload = (request as AdnAdRequest.BidRequest).bidPayload.orEmpty()
        // jsonObject throws when the top level is an array or a primitive, so only an object
        // payload gets past here.
        val json = jsonParser.parseToJsonElement(payload).jsonObject
        // adm must be a primitive with non-empty content; a missing key, a JSON null and "" all
        // fail with "no adm".
        val adm = requireNotNull(json.string("adm")?.takeIf { it.isNotEmpty() }) { "no adm" }
        // A missing or non-object "bid" gives null, and then every BidData field is null.
        val bid = json.obj("bid")
        // adType must be the exact, case-sensitive enum constant name, e.g. "VAST", or valueOf
        // throws. price is read from the primitive's text, so 1.5 and "1.5" both give 1.5, while
        // "abc" gives null.
        CallResult.success(
            AdData(
                adm = adm,
                adType = AdType.valueOf(requireNotNull(json.string("adType")) { "no adType" }),
                layoutConfig = json.obj("layout")?.let { layoutConfig(it) } ?: AdLayoutConfig(),
                bidData = BidData(
                    bidId = bid?.string("id"),
                    price = bid?.string("price")?.toDoubleOrNull(),
                    campaignId = bid?.string("campaignId"),
                    creativeId = bid?.string("creativeId"),
                ),
                orientation = json.string("orientation")?.let { key -> AdOrientation.values().firstOrNull { it.key == key } },
            ),
        )
    } catch (e: Exception) {
        // The caught exception itself is the error, so its message, e.g. "no adm", reaches the
        // caller.
        CallResult.error(e)
    }

    /**
     * Each section is optional and a missing one leaves its field null. forceSkip takes only
     * "true" or "false" exactly, so "TRUE" or "1" give null.
     */
    private fun layoutConfig(json: JsonObject) = AdLayoutConfig(
        backgroundColor = json.string("backgroundColor")?.color(),
        forceSkip = json.string("forceSkip")?.toBooleanStrictOrNull(),
        closeButton = json.obj("closeButton")?.let {
            // The type key picks the countdown style, e.g. "1" gives COUNTDOWN_TEXT; unknown keys
            // give null.
            CloseButtonConfig(
                type = it.string("type")?.let { key -> CloseButtonType.values().firstOrNull { t -> t.key == key } },
                position = position(it),
                size = size(it),
                clickableRatio = clickRatio(it),
                color = it.string("color")?.color(),
                delay = delay(it),
            )
        },
        skipButton = json.obj("skipButton")?.let {
            // Same fields as the close button, but keys are looked up in SkipButtonType, where the
            // same key can mean another render mode.
            SkipButtonConfig(
                type = it.string("type")?.let { key -> SkipButtonType.values().firstOrNull { t -> t.key == key } },
                position = position(it),
                size = size(it),
                clickableRatio = clickRatio(it),
                color = it.string("color")?.color(),
                delay = delay(it),
            )
        },
        muteButton = json.obj("muteButton")?.let { buttonConfig(it) },
        informationButton = json.obj("informationButton")?.let { buttonConfig(it) },
        learnMoreButton = json.obj("learnMoreButton")?.let {
            // The learn-more button takes only a position and two colors, so its size, ratio and
            // delay keys are ignored.
            LearnMoreButtonConfig(
                position = position(it),
                color = it.string("color")?.color(),
                backgroundColor = it.string("backgroundColor")?.color(),
            )
        },
        progressbar = json.obj("progressbar")?.let { ProgressbarConfig(color = it.string("color")?.color()) },
    )

    /**
     * Shared by the mute and information buttons; url is kept as given, with no check.
     */
    private fun buttonConfig(json: JsonObject) = AdButtonConfig(
        position = position(json),
        size = size(json),
        color = json.string("color")?.color(),
        url = json.string("url"),
    )

    private fun position(json: JsonObject) =
        json.string("position")?.let { key -> AdButtonPosition.values().firstOrNull { it.key == key } }

    private fun size(json: JsonObject) =
        json.string("size")?.let { key -> AdButtonSize.values().firstOrNull { it.key == key } }

    /**
     * E.g. "1" gives PERCENT_75_100 and "0" gives PERCENT_100.
     */
    private fun clickRatio(json: JsonObject) =
        json.string("clickableRatio")?.let { key -> AdButtonClickRatio.values().firstOrNull { it.key == key } }

    private fun delay(json: JsonObject) =
        json.string("delay")?.let { key -> AdButtonDelaySeconds.values().firstOrNull { it.key == key } }

    /**
     * Numbers and booleans come back as their text, JsonNull gives null, and objects or arrays
     * give null through the safe cast.
     */
    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    /**
     * A value of any other JSON kind is treated as absent.
     */
    private fun JsonObject.obj(key: String) = this[key] as? JsonObject
}
