package io.voodoo.adn.sdk.internal.core.ad.composite.render

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType

/**
 * What a creative reports to the composite ad: a click on it, or its own close (MRAID close).
 */
internal interface CompositeAdCreativeInteractor {
    /**
     * assetType tells MRAID clicks from static ones.
     */
    fun onCreativeClick(assetType: AssetType)
    fun onCreativeClose()
}
