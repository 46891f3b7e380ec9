package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands a loaded ad to VastActivity within the process (an Intent can't carry it): show puts it
 * under an id the Intent carries, the activity takes it.
 */
internal object VastAdHolder {
    class Entry(val ad: VastAdModel, val data: FullscreenAdData, val listener: FullscreenAd.Listener?)

    /**
     * incrementAndGet makes the first id 1, so 0 never names an entry.
     */
    private val nextId = AtomicInteger()
    private val entries = ConcurrentHashMap<Int, Entry>()

    /**
     * Each put gets a new id; the entry stays until taken.
     */
    fun put(entry: Entry): Int = nextId.incrementAndGet().also { entries[it] = entry }

    /**
     * Removes as it returns, so an entry is taken at most once; null for an unknown or already
     * taken id.
     */
    fun take(id: Int): Entry? = entries.remove(id)
}
