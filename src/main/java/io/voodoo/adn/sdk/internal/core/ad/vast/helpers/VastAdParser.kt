/*
 * Resolves a VAST document, and any chain of wrappers behind it, into one VastAdModel. Each level
 * turns the XML into a Node tree with readTree and picks an ad. It appends that ad's impression,
 * error, click-tracking and tracking-event URLs to those inherited from the wrappers above. It
 * then either fetches the wrapper's VASTAdTagURI through the repository and recurses one level
 * deeper, or builds the model from the inline ad. Every failure goes through fail, which fires the
 * error URLs collected so far.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.helpers

import android.util.Xml
import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastCompanionModel
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastIconModel
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearModel
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearTracking
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastTrackingEvent
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.replaceVastMacros
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.repository.AdCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.repository.adCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.services.trackUrls
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Parses VAST XML into a VastAdModel: the first ad of the document, following wrappers (up to
 * MAX_WRAPPER_DEPTH) through their VASTAdTagURI and merging their impression, error and linear
 * tracking URLs into the inline ad. The video is the first progressive video/mp4 media file; the
 * companion the first one with an image StaticResource or an HTMLResource. A failure after some
 * error URLs were read sends them with the failure's code.
 */
internal class VastAdParser(
    private val repository: AdCreativeRepository = adCreativeRepository(),
) {

    suspend fun parse(xml: String): Result<VastAdModel, VastError> = parse(xml, 0, Inherited())

    /** What the wrappers above the current document add to the inline ad. */
    private data class Inherited(
        val impressionUrls: List<String> = emptyList(),
        val errorUrls: List<String> = emptyList(),
        val clickTracking: List<String> = emptyList(),
        val events: List<VastTrackingEvent> = emptyList(),
    )

    /**
     * depth counts the wrappers already followed; the public parse starts at 0 with nothing
     * inherited.
     */
    private suspend fun parse(xml: String, depth: Int, inherited: Inherited): Result<VastAdModel, VastError> {
        // Failures before the merge below fire only the wrappers' error URLs, not this document's.
        val vast = readTree(xml) ?: return fail(VastError.XmlParsingError, inherited)
        // The first Ad that has an InLine or a Wrapper is taken; an Ad with neither before it is
        // skipped.
        val ad = vast.all("Ad").firstOrNull { it.child("InLine") != null || it.child("Wrapper") != null }
            ?: return fail(VastError.NoAdError, inherited)
        val wrapper = ad.child("Wrapper")
        // Wrapper wins when an Ad holds both; the !! holds because the filter above guarantees one
        // of them.
        val body = wrapper ?: ad.child("InLine")!!
        // Only the first Creative that has a Linear supplies tracking and media.
        val linear = body.child("Creatives")?.all("Creative")?.firstNotNullOfOrNull { it.child("Linear") }
        // Parent URLs come first, then this level's. Tracking elements without an event attribute
        // or with an empty URL are dropped, and the offset is kept as raw text.
        val merged = Inherited(
            impressionUrls = inherited.impressionUrls + body.values("Impression"),
            errorUrls = inherited.errorUrls + body.values("Error"),
            clickTracking = inherited.clickTracking + linear?.child("VideoClicks")?.values("ClickTracking").orEmpty(),
            events = inherited.events + linear?.child("TrackingEvents")?.all("Tracking").orEmpty().mapNotNull {
                it.attrs["event"]?.let { event -> VastTrackingEvent(event, it.value, it.attrs["offset"]) }
            }.filter { it.url.isNotEmpty() },
        )

        if (wrapper != null) {
            // With MAX_WRAPPER_DEPTH 5, wrappers at depths 0 to 4 are followed. A sixth wrapper,
            // at depth 5, fails, and its own error URLs are included.
            if (depth >= MAX_WRAPPER_DEPTH) return fail(VastError.WrapperLimitError, merged)
            val uri = wrapper.child("VASTAdTagURI")?.value.orEmpty()
            // A missing VASTAdTagURI becomes an empty string that is still requested; any
            // non-Success result is a WrapperError.
            val content = repository.getCreativeContent(uri) as? Result.Success
                ?: return fail(VastError.WrapperError, merged)
            return parse(content.value, depth + 1, merged)
        }

        // The type must equal video/mp4 exactly, and a missing delivery counts as progressive. A
        // streaming mp4 or an empty MediaFile is therefore passed over for the next one.
        val mediaUrl = linear?.child("MediaFiles")?.all("MediaFile")?.firstOrNull {
            it.attrs["type"] == MP4 && (it.attrs["delivery"] ?: PROGRESSIVE) == PROGRESSIVE && it.value.isNotEmpty()
        }?.value ?: return fail(VastError.NoSupportedMediaError, merged)

        // linear is known to be non-null here because mediaUrl came from it. The click-through and
        // icon come from the inline ad only. The companion is the first Companion, across all its
        // Creatives, that companionFrom accepts.
        return Result.Success(
            VastAdModel(
                impressionUrls = merged.impressionUrls,
                errorUrls = merged.errorUrls,
                linear = VastLinearModel(
                    networkMediaResource = mediaUrl,
                    clickThroughUrl = linear.child("VideoClicks")?.child("ClickThrough")?.value?.ifEmpty { null },
                    tracking = VastLinearTracking(merged.clickTracking, merged.events),
                    icon = linear.child("Icons")?.child("Icon")?.let { icon ->
                        VastIconModel(
                            clickThroughUrl = icon.child("IconClicks")?.child("IconClickThrough")?.value?.ifEmpty { null },
                            clickTracking = icon.child("IconClicks")?.values("IconClickTracking").orEmpty(),
                            viewTracking = icon.values("IconViewTracking"),
                        )
                    },
                ),
                companion = body.child("Creatives")?.all("Creative")
                    ?.flatMap { it.child("CompanionAds")?.all("Companion").orEmpty() }
                    ?.firstNotNullOfOrNull { companionFrom(it) },
            )
        )
    }

    /**
     * An image StaticResource (creativeType starting with image/, in any case) wins over
     * HTMLResource; html is kept only when there is no image.
     */
    private fun companionFrom(companion: Node): VastCompanionModel? {
        val imageUrl = companion.all("StaticResource").firstOrNull {
            it.attrs["creativeType"].orEmpty().startsWith("image/", ignoreCase = true)
        }?.value?.ifEmpty { null }
        val html = companion.child("HTMLResource")?.value?.ifEmpty { null }
        // Null lets the caller try the next Companion.
        if (imageUrl == null && html == null) return null
        return VastCompanionModel(
            imageUrl = imageUrl,
            html = if (imageUrl == null) html else null,
            clickThroughUrl = companion.child("CompanionClickThrough")?.value?.ifEmpty { null },
            clickTracking = companion.values("CompanionClickTracking"),
            creativeViewTracking = companion.child("TrackingEvents")?.all("Tracking").orEmpty()
                .filter { it.attrs["event"] == "creativeView" }.map { it.value }.filter { it.isNotEmpty() },
        )
    }

    private fun fail(error: VastError, inherited: Inherited): Result<VastAdModel, VastError> {
        // Each error URL gets this failure's code through replaceVastMacros before being fired.
        trackUrls(inherited.errorUrls.map { it.replaceVastMacros(errorCode = error.code) })
        return Result.Failure(error)
    }

    /** An element with its attributes, trimmed text (CDATA included) and child elements. */
    private class Node(val name: String, val attrs: Map<String, String>) {
        val children = mutableListOf<Node>()
        val text = StringBuilder()
        val value: String get() = text.toString().trim()

        fun child(name: String): Node? = children.firstOrNull { it.name == name }
        fun all(name: String): List<Node> = children.filter { it.name == name }
        fun values(name: String): List<String> = all(name).map { it.value }.filter { it.isNotEmpty() }
    }

    /** The VAST root element; null for malformed XML or another root. */
    private fun readTree(xml: String): Node? = try {
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        val document = Node("", emptyMap())
        // A stack of open elements under a nameless document root; the innermost element is last.
        val open = ArrayDeque(listOf(document))
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    val attrs = (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) }
                    Node(parser.name, attrs).also { open.last().children += it; open.addLast(it) }
                }
                XmlPullParser.END_TAG -> open.removeLast()
                // Text goes to the innermost open element, so text split over several events, such
                // as a CDATA section beside plain text, is joined; value trims the ends.
                XmlPullParser.TEXT -> open.last().text.append(parser.text)
            }
        }
        // Some parsers end the document quietly inside an unclosed element.
        check(open.size == 1) { "unclosed element" }
        // A root other than VAST gives null, which parse reports as XmlParsingError.
        document.child("VAST")
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val MAX_WRAPPER_DEPTH = 5
        const val MP4 = "video/mp4"
        const val PROGRESSIVE = "progressive"
    }
}
