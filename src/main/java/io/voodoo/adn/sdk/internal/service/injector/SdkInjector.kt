/*
 * Declares the services and repositories the SDK's internals obtain, plus a default init that must
 * run before anything reads appContext. Implementations supply each member; init sets the context
 * and prepares local data and creatives.
 */
package io.voodoo.adn.sdk.internal.service.injector

import android.content.Context

import io.voodoo.adn.sdk.internal.core.shared.repository.AdCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.utils.ApplicationContext
import io.voodoo.adn.sdk.internal.data.api.RemoteApiService
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalytics

internal interface SdkInjector {
    /**
     * Provides the application context.
     */
    var appContext: Context

    val localDataService: LocalDataService

    val networkStateService: NetworkStateService

    /**
     * Refers to data repository used to generate bid tokens.
     */
    val bidTokenRepository: BidTokenRepository

    val adRepository: AdRepository

    val adCreativeRepository: AdCreativeRepository

    /**
     * Refers to the data repository used to manage the analytics.
     */
    val trackerRepository: TrackerRepository

    /**
     * Refers to analytics sdk exposed interface.
     */
    val sdkAnalytics: SdkAnalytics

    val remoteApiService: RemoteApiService

    /**
     * Stores context.applicationContext rather than the passed context, so a short-lived context
     * such as an Activity is not held here, and publishes it to ApplicationContext. Reading
     * localDataService and adCreativeRepository here also forces their lazy creation in
     * SdkDefaultInjector.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        ApplicationContext.update(appContext)
        localDataService.init(context)
        adCreativeRepository.tryCleanup()
    }
}
