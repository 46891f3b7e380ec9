/*
 * Builds the SDK's object graph on demand: each service or repository is created by a lazy
 * delegate on first access and then reused, so dependencies such as the local data service and
 * network state service are shared by every consumer that reads them. Because creation happens at
 * first read, declaration order does not matter, for example trackerRepository uses
 * remoteApiService declared below it.
 */
package io.voodoo.adn.sdk.internal.service.injector

import android.content.Context

import io.voodoo.adn.sdk.internal.core.shared.repository.AdCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.repository.adCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.services.httpClientInstance
import io.voodoo.adn.sdk.internal.core.shared.services.jsonParserInstance
import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.data.api.RemoteApiServiceImpl
import io.voodoo.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.TrackerRepositoryImpl
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateServiceImpl
import io.voodoo.adn.sdk.internal.service.analytics.AnalyticsTracker
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalyticsImpl
import kotlin.properties.Delegates

internal class SdkDefaultInjector : SdkInjector {
    /**
     * Reading appContext before it is assigned, normally by init, throws IllegalStateException
     * from Delegates.notNull.
     */
    override var appContext: Context by Delegates.notNull()

    override val localDataService: LocalDataServiceImpl by lazy {
        LocalDataServiceImpl()
    }

    override val networkStateService: NetworkStateServiceImpl by lazy {
        NetworkStateServiceImpl()
    }

    override val bidTokenRepository: BidTokenRepositoryImpl by lazy {
        BidTokenRepositoryImpl(localDataService, networkStateService)
    }

    override val adRepository: AdRepositoryImpl by lazy {
        AdRepositoryImpl(jsonParserInstance())
    }

    override val adCreativeRepository: AdCreativeRepository by lazy {
        adCreativeRepository()
    }

    override val trackerRepository: TrackerRepositoryImpl by lazy {
        // Receives the same LocalDataServiceImpl instance that bidTokenRepository uses.
        TrackerRepositoryImpl(remoteApiService, localDataService)
    }

    /**
     * Kept private and only wrapped by sdkAnalytics, so the tracker is built when sdkAnalytics is
     * first read.
     */
    private val tracker by lazy {
        AnalyticsTracker(trackerRepository, networkStateService)
    }

    override val sdkAnalytics: SdkAnalyticsImpl by lazy {
        SdkAnalyticsImpl(tracker)
    }

    override val remoteApiService: RemoteApiServiceImpl by lazy {
        RemoteApiServiceImpl(
            httpClient = httpClientInstance()
        )
    }
}
