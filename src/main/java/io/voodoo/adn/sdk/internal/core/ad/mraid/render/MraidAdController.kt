package io.voodoo.adn.sdk.internal.core.ad.mraid.render

import android.widget.FrameLayout
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * One MRAID creative in its own container view.
 */
internal interface MraidAdController : Destroyable {
    /**
     * The composite controller collects these on the main thread.
     */
    val event: Flow<MraidAdControllerEvent>

    /**
     * The container the host places on screen.
     */
    fun adView(): FrameLayout
    fun isLoaded(): Boolean

    /**
     * Content is MRAID markup or an http(s) URL.
     */
    suspend fun load(content: String, option: MraidAdLoadOption = MraidAdLoadOption.None): Result<Unit, String>

    fun setTag(value: String)
    fun show()
}
