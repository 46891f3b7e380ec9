/*
 * Lays out the companion end card as a view: a content frame, a countdown close button and a
 * privacy button, all inflated from a layout. The content frame holds either an image or a web
 * page. init must come first, since it stores the interactor and the config that the click
 * handlers and show read. load then replaces the frame's content and returns that content's own
 * load result. show starts the close countdown and makes the whole view visible. User touches are
 * forwarded to the interactor, which destroy clears so later touches do nothing.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastCompanionModel
import io.voodoo.adn.sdk.internal.core.shared.constants.AdViewTags
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.AdImageView
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.alignChild
import io.voodoo.adn.sdk.internal.core.shared.ui.attachWithMatchParent

/**
 * Shows a companion image (AdImageView) or HTML page (CompanionWebView) with a close button
 * counting down and the privacy button.
 */
internal class CompanionRendererImpl(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), CompanionRenderer {

    private val contentLayout: FrameLayout
    private val closeButton: CountdownButton
    private val privacyButton: GenericIconButton

    /**
     * Null until init and after destroy; every listener calls it through ?. so touches in those
     * periods are ignored.
     */
    private var interactor: CompanionInteractor? = null
    private var options: VastAdConfig? = null
    /**
     * The view currently in the content frame, kept so destroy can release it.
     */
    private var content: View? = null

    init {
        // The findViewById calls below rely on the ids this layout defines.
        inflate(context, R.layout.adn__view_companion_renderer, this)
        contentLayout = findViewById(R.id.adn__companionContentLayout)
        closeButton = findViewById<CountdownButtonImpl>(R.id.adn__companionCloseButton).apply {
            setOnClick { interactor?.onClose() }
        }
        privacyButton = findViewById<GenericIconButtonImpl>(R.id.adn__companionPrivacyButton).apply {
            setOnClick { interactor?.onPrivacyClick() }
        }
    }

    override fun init(options: VastAdConfig, companionInteractor: CompanionInteractor) {
        interactor = companionInteractor
        this.options = options
        setBackgroundColor(options.render.backgroundColor)
        // The privacy button is made visible and styled here in init, before load and show run.
        privacyButton.apply {
            setVisible(true)
            this@CompanionRendererImpl.alignChild(this, options.render.privacyButton)
            render(options.render.privacyButton)
        }
    }

    override suspend fun load(companion: VastCompanionModel): Result<Unit, String> {
        val imageUrl = companion.imageUrl
        // An image URL takes precedence; html is used only without one, and a null html is passed
        // on as empty markup.
        return if (imageUrl != null) {
            val image = AdImageView(context).apply {
                setTag(AdViewTags.COMPANION_IMAGE_TAG)
                // An image click passes null, so the controller falls back to the model's
                // clickThroughUrl.
                setOnClickListener { interactor?.onClick(null) }
            }
            attachContent(image)
            image.load(imageUrl)
        } else {
            // Every navigation the page starts comes back here as a click carrying its URL.
            val web = CompanionWebView(context) { url -> interactor?.onClick(url) }.apply {
                tag = AdViewTags.COMPANION_PLAYABLE_TAG
            }
            attachContent(web)
            web.load(companion.html.orEmpty())
        }
    }

    private fun attachContent(view: View) {
        // Clearing the frame first keeps a single content view even if load is called again.
        contentLayout.removeAllViews()
        view.attachWithMatchParent(contentLayout)
        content = view
    }

    override fun show(closeDelayMillis: Long) {
        // Without a config from init, show returns early and neither the countdown nor the
        // visibility changes.
        val closeRender = options?.render?.closeButton ?: return
        closeButton.apply {
            // The countdown is configured before startCountdown; a delay of 0 makes the close
            // button clickable at once.
            setCountdown(closeDelayMillis, closeRender.mode)
            setVisible(true)
            this@CompanionRendererImpl.alignChild(this, closeRender)
            render(closeRender)
            setTag(AdViewTags.CLOSE_BUTTON_TAG)
            startCountdown()
        }
        isVisible = true
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        closeButton.registerLifeCycle(lifecycle)
    }

    /**
     * Releases the content view before dropping it, empties the frame, destroys the close button
     * and detaches the interactor so no callback reaches the controller afterwards.
     */
    override fun destroy() {
        isVisible = false
        (content as? Destroyable)?.destroy()
        (content as? CompanionWebView)?.destroy()
        content = null
        contentLayout.removeAllViews()
        closeButton.destroy()
        interactor = null
    }
}
