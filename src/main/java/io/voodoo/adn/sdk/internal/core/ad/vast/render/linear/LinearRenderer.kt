/*
 * Renders a linear ad. init must receive the config and the interactor to call back before show
 * renders the model. It is also Destroyable and LifecycleAware.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearModel
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware

internal interface LinearRenderer : Destroyable, LifecycleAware {

    suspend fun show(linear: VastLinearModel)

    fun init(options: VastAdConfig, linearInteractor: LinearInteractor)
}
