package io.voodoo.adn.sdk.internal.core.ad.composite.render

import android.content.Context
import android.view.View
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdCreative
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdController
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.AdImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Loads and shows one creative of a composite ad in its own view.
 */
internal interface CompositeAdCreativeController : Destroyable {
    /**
     * Suspends until the content has loaded or failed, and sets renderingState from the result.
     */
    suspend fun load(): Result<Unit, String>

    /** Loads in the background; the outcome is read through renderingState(). */
    fun loadAsync()

    /** LOADING until a load ends, then SUCCESS or FAIL. */
    fun renderingState(): RenderState
    fun adView(): View
    fun show()
}

/**
 * Builds the controller for the creative's type. Views are created here, so call on the main
 * thread.
 */
internal fun CompositeAdCreativeController(
    context: Context,
    creative: CompositeAdCreative,
    interactor: CompositeAdCreativeInteractor,
): CompositeAdCreativeController = when (creative.type) {
    // The when covers every Type, so a new type needs its own branch here.
    CompositeAdCreative.Type.MRAID -> MraidCreativeController(context, creative, interactor)
    CompositeAdCreative.Type.STATIC -> StaticCreativeController(context, creative, interactor)
}

private abstract class BaseCreativeController : CompositeAdCreativeController {
    /**
     * Runs on Main, so loads and event handling touch views on the main thread. It is cancelled on
     * destroy, which stops a pending loadAsync and the event collection.
     */
    protected val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Written only when a load returns, so a load cancelled by destroy leaves it at LOADING. A
     * later load overwrites it.
     */
    private var renderState = RenderState.LOADING

    protected abstract suspend fun loadContent(): Result<Unit, String>

    override suspend fun load(): Result<Unit, String> = loadContent().also {
        renderState = if (it is Result.Success) RenderState.SUCCESS else RenderState.FAIL
    }

    override fun loadAsync() {
        scope.launch { load() }
    }

    override fun renderingState(): RenderState = renderState

    override fun destroy() {
        scope.cancel()
    }
}

/**
 * An MRAID creative in an interstitial placement: mraid.open is a click, mraid.close closes it.
 */
private class MraidCreativeController(
    context: Context,
    private val creative: CompositeAdCreative,
    interactor: CompositeAdCreativeInteractor,
    private val mraidController: MraidAdController = MraidAdControllerImpl(context, MraidPlacementType.Interstitial),
) : BaseCreativeController() {

    init {
        // Collected in scope, so no event is handled after destroy.
        mraidController.event.onEach {
            when (it) {
                MraidAdControllerEvent.ClickThrough -> interactor.onCreativeClick(AssetType.COMPOSITE_AD_MRAID)
                // Dismiss is reported as the creative's own close, not as a click.
                MraidAdControllerEvent.Dismiss -> interactor.onCreativeClose()
                // The composite ad tracks its impression itself when shown.
                MraidAdControllerEvent.Impression -> Unit
            }
        }.launchIn(scope)
    }

    override suspend fun loadContent() = mraidController.load(creative.content)

    override fun adView(): View = mraidController.adView()

    override fun show() = mraidController.show()

    override fun destroy() {
        // The scope is cancelled first so that no event handler runs against the destroyed MRAID
        // controller.
        super.destroy()
        mraidController.destroy()
    }
}

/**
 * A static image; a tap on it is a click.
 */
private class StaticCreativeController(
    context: Context,
    private val creative: CompositeAdCreative,
    interactor: CompositeAdCreativeInteractor,
) : BaseCreativeController() {

    private val imageView = AdImageView(context).apply {
        // Set at creation, so a tap counts as a click even before the image has loaded.
        setOnClickListener { interactor.onCreativeClick(AssetType.COMPOSITE_AD_STATIC) }
    }

    override suspend fun loadContent() = imageView.load(creative.content)

    override fun adView(): View = imageView

    override fun show() = imageView.show()

    override fun destroy() {
        super.destroy()
        imageView.destroy()
    }
}
