package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * Analytics functions to be used by components
 */
internal interface SdkAnalytics {
    /**
     * Ad shown tracking
     */
    fun trackFullscreenAdShown(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
    )

    /**
     * Ad loaded tracking
     */
    fun trackFullscreenAdLoaded(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        loadStartTime: Long?,
    )

    /**
     * Ad show error tracking
     */
    fun trackFullscreenAdShowError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        assetType: AssetType,
        showStartTime: Long?,
    )

    /**
     * Ad load error tracking
     */
    fun trackFullscreenAdLoadError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        loadStartTime: Long?,
    )

    /**
     * Ad transition tracking
     */
    fun trackFullscreenAdTransition(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        autoTransition: Boolean,
        assetRenderState: RenderState,
        showStartTime: Long?,
    )

    /**
     * Ad close tracking
     */
    fun trackFullscreenAdClose(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        showStartTime: Long?,
    )

    /**
     * Ad click tracking
     */
    fun trackFullscreenAdClick(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        assetType: AssetType,
        clickCoordinate: ClickCoordinate?,
        showStartTime: Long?,
    )

}
