/*
 * Lazily creates one shared SdkDefaultInjector and hands out it and its local data service.
 */
package io.voodoo.adn.sdk.internal.service.injector

import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl

private val Instance by lazy { SdkDefaultInjector() }

internal fun localDataInstance(): LocalDataServiceImpl = Instance.localDataService
internal fun sdkInjectorInstance(): SdkInjector = Instance
