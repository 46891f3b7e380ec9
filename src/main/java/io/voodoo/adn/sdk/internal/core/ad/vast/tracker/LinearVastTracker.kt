package io.voodoo.adn.sdk.internal.core.ad.vast.tracker

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearTracking
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastTrackingEvent
import io.voodoo.adn.sdk.internal.core.shared.services.trackUrls

/**
 * Beacons of the linear creative. Progress beacons (start, quartiles, complete, progress with an
 * offset) fire once each, when the reported position first reaches their offset.
 */
internal class LinearVastTracker(private val tracking: VastLinearTracking) {

    /**
     * Indices of fired events. Indices are used, not names, so two events of one name each fire.
     */
    private val fired = mutableSetOf<Int>()
    private var started = false
    private var ended = false
    private var paused = false

    fun trackProgress(assetUri: String, totalDurationMillis: Int, currentPositionMillis: Int) {
        // Any progress report counts as started and allows pause reports.
        started = true
        // Once the duration is reached, pauses are no longer reported.
        if (totalDurationMillis > 0 && currentPositionMillis >= totalDurationMillis) ended = true
        // A position jump fires every passed offset together. Reaching 16_000 ms of 20_000 fires
        // start and all three quartiles.
        val due = tracking.events.indices.filter { i ->
            i !in fired && tracking.events[i].offsetMillis(totalDurationMillis)
                ?.let { currentPositionMillis >= it } == true
        }
        // Marked before sending, so a beacon is never retried even if its send fails.
        fired += due
        fire(due.map { tracking.events[it].url }, currentPositionMillis, assetUri)
    }

    /**
     * Click beacons go on every call.
     */
    fun trackClick(progressMillis: Int, assetUri: String) =
        fire(tracking.clickTracking, progressMillis, assetUri)

    /** Only a pause during playback is reported, not the player's initial or final stop. */
    fun trackPause(progressMillis: Int, assetUri: String) {
        if (!started || ended || paused) return
        paused = true
        track("pause", progressMillis, assetUri)
    }

    /** Only a resume after a reported pause. */
    fun trackResume(progressMillis: Int, assetUri: String) {
        if (!paused) return
        paused = false
        track("resume", progressMillis, assetUri)
    }

    /**
     * Mute, unmute and skip beacons go on every call, with no dedup.
     */
    fun trackMute(progressMillis: Int, assetUri: String) = track("mute", progressMillis, assetUri)

    fun trackUnMute(progressMillis: Int, assetUri: String) = track("unmute", progressMillis, assetUri)

    fun trackSkip(progressMillis: Int, assetUri: String) = track("skip", progressMillis, assetUri)

    private fun track(event: String, progressMillis: Int, assetUri: String) =
        fire(tracking.events.filter { it.event == event }.map { it.url }, progressMillis, assetUri)

    private fun fire(urls: List<String>, progressMillis: Int, assetUri: String) {
        trackUrls(urls.map { it.replaceVastMacros(progressMillis, assetUri) })
    }

    /**
     * Where a progress event is due; null for the other events, and for relative offsets while the
     * duration is unknown.
     */
    private fun VastTrackingEvent.offsetMillis(totalDurationMillis: Int): Int? {
        // A zero or negative duration counts as unknown.
        val total = totalDurationMillis.takeIf { it > 0 }
        return when (event) {
            "start" -> 0
            "firstQuartile" -> total?.let { it / 4 }
            "midpoint" -> total?.let { it / 2 }
            "thirdQuartile" -> total?.let { it * 3 / 4 }
            "complete" -> total
            "progress" -> offset?.trim()?.let { offset ->
                if (offset.endsWith("%")) {
                    // A 25.5% offset on 20_000 ms fires at 5_100 ms. A malformed percentage never
                    // fires.
                    total?.let { t -> offset.dropLast(1).toFloatOrNull()?.let { (t * it / 100).toInt() } }
                } else {
                    // Absolute offsets fire even before the duration is known.
                    parseVastTime(offset)?.toInt()
                }
            }
            else -> null
        }
    }

    companion object {
        fun from(tracking: VastLinearTracking) = LinearVastTracker(tracking)
    }
}

/** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; null when malformed. */
internal fun parseVastTime(value: String): Long? {
    // "01:02:03.5" gives 3_723_500.
    val parts = value.trim().split(":")
    if (parts.size != 3) return null
    val hours = parts[0].toLongOrNull() ?: return null
    val minutes = parts[1].toLongOrNull() ?: return null
    val seconds = parts[2].toDoubleOrNull() ?: return null
    // Fractional milliseconds are truncated.
    return (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
}
