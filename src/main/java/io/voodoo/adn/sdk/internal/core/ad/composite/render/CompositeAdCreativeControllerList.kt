package io.voodoo.adn.sdk.internal.core.ad.composite.render

import android.content.Context
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdModel

/**
 * The creative controllers of one composite ad, in show order; index 0 is the main creative.
 */
internal class CompositeAdCreativeControllerList {

    private var controllers: List<CompositeAdCreativeController> = emptyList()

    /**
     * One controller per creative; replaces the list of an earlier build without destroying it.
     */
    fun build(context: Context, ad: CompositeAdModel, interactor: CompositeAdCreativeInteractor) {
        // Controllers, and their views, are created here, so call this on the main thread. Call
        // destroy() before rebuilding.
        controllers = ad.creatives.map { CompositeAdCreativeController(context, it, interactor) }
    }

    fun mainCreative(): CompositeAdCreativeController? = controllers.firstOrNull()

    /**
     * Empty when the ad has zero or one creative.
     */
    fun secondaryCreatives(): List<CompositeAdCreativeController> = controllers.drop(1)

    fun getAt(index: Int): CompositeAdCreativeController? = controllers.getOrNull(index)

    /** The creative shown before the one at index, null for the main one. */
    fun previous(index: Int): CompositeAdCreativeController? = controllers.getOrNull(index - 1)

    fun destroy() {
        controllers.forEach { it.destroy() }
        // Cleared, so a second destroy does nothing and the getters return null or empty.
        controllers = emptyList()
    }
}
