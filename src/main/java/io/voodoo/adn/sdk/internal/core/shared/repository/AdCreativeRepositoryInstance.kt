package io.voodoo.adn.sdk.internal.core.shared.repository

import io.voodoo.adn.sdk.internal.core.shared.services.httpClientInstance
import io.voodoo.adn.sdk.internal.core.shared.utils.ApplicationContext

/**
 * A repository on the current application context and the shared client; all of them share the same
 * cache directory.
 */
internal fun adCreativeRepository(): AdCreativeRepository =
    AdCreativeRepositoryImpl(ApplicationContext.get(), httpClientInstance())
