/*
 * Turns a composite adm JSON string into a CompositeAdModel, or into a Failure carrying only the
 * "ParsingError" string. invoke reads the required "creatives" array and maps each entry through
 * creative(). Any exception thrown on the way is caught there and becomes that one failure,
 * whether it comes from bad JSON, a missing key, an unknown type or absent content. An empty
 * "creatives" array still succeeds, with no creatives.
 */
package io.voodoo.adn.sdk.internal.core.ad.composite.helpers

import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdCreative
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdModel
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the composite adm:
 * {"creatives":[{"type":"mraid","markup":"<html>..."},
 *               {"type":"static","url":"https://...png","clickThroughUrl":"https://...","clickTrackers":["https://..."]}],
 *  "impressionTracking":["https://..."]}
 * An MRAID creative gives "markup" or "url"; a static one "url". Anything else fails with "ParsingError".
 */
internal class CompositeAdParser {

    operator fun invoke(adm: String): Result<CompositeAdModel, String> = try {
        val json = JSONObject(adm)
        val creatives = json.getJSONArray("creatives")
        Result.Success(
            CompositeAdModel(
                creatives = (0 until creatives.length()).map { creative(creatives.getJSONObject(it)) },
                impressionTracking = json.optJSONArray("impressionTracking").strings(),
            )
        )
    } catch (e: Exception) {
        Result.Failure(PARSING_ERROR)
    }

    private fun creative(json: JSONObject): CompositeAdCreative {
        // Case is ignored, so "Static" maps to STATIC; any other value throws and is caught in
        // invoke.
        val type = CompositeAdCreative.Type.valueOf(json.getString("type").uppercase())
        // MRAID prefers "markup" over "url"; a null or empty markup falls back to url.
        val content = if (type == CompositeAdCreative.Type.MRAID) json.text("markup") ?: json.text("url") else json.text("url")
        return CompositeAdCreative(
            type = type,
            content = content ?: throw IllegalArgumentException("No creative content"),
            clickThroughUrl = json.text("clickThroughUrl"),
            clickTrackers = json.optJSONArray("clickTrackers").strings(),
        )
    }

    /** Null when absent, JSON null or empty. */
    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key).ifEmpty { null }

    /**
     * An absent array gives an empty list.
     */
    private fun JSONArray?.strings(): List<String> = this?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()

    private companion object {
        const val PARSING_ERROR = "ParsingError"
    }
}
