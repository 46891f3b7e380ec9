/*
 * Plays a VAST linear video ad in a ConstraintLayout and draws its controls: mute, privacy, skip
 * countdown, CTA, progress bar and a click-through area. The constructor inflates the layout,
 * finds the child views and turns the video player's state flows into main-thread coroutine jobs
 * that pass playing state, progress, errors and first-frame events to the interactor. init binds
 * the interactor and applies the button configuration, and it should come before show, which
 * starts playback and the skip countdown and then makes the view visible. destroy cancels the
 * collectors, releases the skip button and player, and drops the interactor.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.PlaybackProgress
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearModel
import io.voodoo.adn.sdk.internal.core.shared.constants.AdViewTags
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericTextButton
import io.voodoo.adn.sdk.internal.core.shared.ui.alignChild
import io.voodoo.adn.sdk.internal.core.shared.ui.secondToMillis
import io.voodoo.adn.sdk.internal.core.shared.ui.setCoordinateClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class LinearRendererImpl(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), LinearRenderer {

    private lateinit var videoPlayer: VideoPlayer

    /**
     * Starts null and goes back to null in destroy, and every call on it uses a safe call, so
     * events that arrive before init or after destroy are dropped.
     */
    private var interactor: LinearInteractor? = null

    //views
    private lateinit var muteButton: GenericIconButton
    private lateinit var infoButton: GenericIconButton
    private lateinit var skipButton: CountdownButton
    private lateinit var ctaButton: GenericTextButton

    private lateinit var playerView: StyledPlayerView
    private lateinit var playerProgressBar: ProgressBar

    /**
     * Main dispatcher, so flow collectors can touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Each collector job is kept here so destroy can cancel it.
     */
    private val jobs = mutableListOf<Job>()

    /**
     * Every lateinit field is set in these calls, before any render or destroy method can read it;
     * click lambdas that reference other fields, such as videoPlayer in the mute handler, only run
     * later on user input.
     */
    init {
        inflate(context, R.layout.adn__view_linear_renderer, this)
        initMuteButton()
        initVideoView()
        initPrivacyButton()
        initSkipButton()
        initProgressBar()
        initClickThrough()
        initCTAButton()
    }

    private fun initClickThrough() {
        val clickThroughView = findViewById<View>(R.id.adn__linearClickThroughView).apply {
            tag = AdViewTags.LINEAR_CLICK_THROUGH_TAG
        }

        // Updates the skip button's click size ratio first, then reports a coordinate built from
        // the click-through view and the skip button view.
        clickThroughView.setCoordinateClickListener { coordinate ->
            skipButton.setClickSizeRatioAfterClick()
            interactor?.onClickThrough(ClickCoordinate.build(coordinate, clickThroughView, skipButton as View))
        }
    }

    private fun initCTAButton() {
        ctaButton = findViewById(R.id.adn__ctaButton)
    }

    private fun initVideoView() {
        playerView = findViewById(R.id.adn__linearVideoView)
        videoPlayer = SimplifiedExoPlayer(context, playerView)

        videoPlayer.isPlaying
            .onEach { playing ->
                interactor?.onIsPlaying(playing)
                // The screen stays on only while the video is actually playing.
                playerView.keepScreenOn = playing
            }.launchIn(scope)
            .also { jobs.add(it) }

        videoPlayer.playbackProgress
            .onEach { progress ->
                interactor?.onProgress(progress)
                updateVideoProgressBar(progress)
            }.launchIn(scope)
            .also { jobs.add(it) }

        // Null values are filtered out, so onError only receives real errors.
        videoPlayer.lastError
            .filterNotNull()
            .onEach { error ->
                interactor?.onError(error)
            }.launchIn(scope)
            .also { jobs.add(it) }

        // Only true emissions pass, so onDisplayed fires each time the player reports a rendered
        // first frame.
        videoPlayer.renderedFirstFrame
            .filter { it }
            .onEach {
                interactor?.onDisplayed()
            }.launchIn(scope)
            .also { jobs.add(it) }
    }

    private fun updateVideoProgressBar(position: PlaybackProgress) {
        // isEnabled is set by renderPlayerProgress, so a disabled bar is never updated, and
        // PlaybackProgress values other than Position are ignored. For example, a total of 15000
        // ms and a position of 4500 ms give max 15000 and progress 4500, which fills 30%. The Long
        // values are narrowed with toInt.
        if (playerProgressBar.isEnabled && position is PlaybackProgress.Position) {
            playerProgressBar.max = position.totalDurationMillis.toInt()
            playerProgressBar.progress = position.currentPositionMillis.toInt()
        }
    }

    private fun initMuteButton() {
        muteButton = findViewById<GenericIconButtonImpl>(R.id.adn__linearMuteButton).apply {
            setOnClick {
                // Toggles against the player's current mute state rather than the icon being
                // shown.
                val mute = !videoPlayer.isMute
                setIsMute(mute)

                interactor?.onMuteChange(mute)
            }
        }
    }

    private fun initPrivacyButton() {
        infoButton = findViewById<GenericIconButtonImpl>(R.id.adn__linearPrivacyButton).apply {
            setOnClick {
                interactor?.onPrivacyClick()
            }
        }
    }

    private fun initProgressBar() {
        playerProgressBar = findViewById(R.id.adn__linearProgressBar)
    }

    private fun initSkipButton() {
        skipButton = findViewById<CountdownButtonImpl>(R.id.adn__linearSkipButton).apply {
            setOnClick {
                interactor?.onSkip()
            }
        }
    }

    private fun renderInfoButton(options: VastAdConfig) {
        val infoRender = options.render.privacyButton

        infoButton.apply {
            setVisible(true)
            this@LinearRendererImpl.alignChild(this, infoRender)
            render(infoRender)
        }
    }

    private fun renderMuteButton(options: VastAdConfig) {
        // When muting is not allowed the button is hidden, but setIsMute still applies
        // options.isMute, so the audio follows the configuration either way.
        if (options.canMute) {
            val muteRender = options.render.muteButton
            muteButton.apply {
                setVisible(true)
                this@LinearRendererImpl.alignChild(this, muteRender)
                render(muteRender)
            }
        } else {
            muteButton.setVisible(false)
        }

        setIsMute(options.isMute)
    }

    private fun renderPlayerProgress(options: VastAdConfig) {
        if (options.progressBarEnabled) {
            val render = options.render.progressBar

            playerProgressBar.apply {
                isVisible = true
                isEnabled = true
                // Only the indeterminate drawable is tinted; the determinate progress drawable
                // keeps its default color.
                indeterminateTintList = ColorStateList.valueOf(render.tint)
            }
        } else {
            playerProgressBar.apply {
                isVisible = false
                isEnabled = false
            }
        }
    }

    private fun renderSkipButton(options: VastAdConfig) {
        if (options.skipEnabled) {
            val skipRender = options.render.skipButton

            skipButton.apply {
                // The delay is configured in seconds and converted to milliseconds before it is
                // passed to the countdown.
                setCountdown(options.skipDelaySeconds.secondToMillis(), skipRender.mode)

                setVisible(true)
                this@LinearRendererImpl.alignChild(this, skipRender)
                render(skipRender)

                // The skip tag is set only when skipping is enabled.
                setTag(AdViewTags.SKIP_BUTTON_TAG)
            }
        } else {
            skipButton.setVisible(false)
        }
    }

    private fun renderCTAButton(options: VastAdConfig) {
        if (options.ctaEnabled) {
            val ctaRender = options.render.ctaButton

            ctaButton.apply {
                setVisible(true)
                this@LinearRendererImpl.alignChild(this, ctaRender)
                render(ctaRender)
            }
        } else {
            ctaButton.setVisible(false)
        }
    }

    override fun destroy() {
        // Collectors are cancelled before the player is destroyed, so no flow callback runs
        // against a released player.
        isVisible = false
        jobs.forEach { it.cancel() }
        scope.cancel()

        skipButton.destroy()
        videoPlayer.destroy()
        interactor = null
    }

    override fun init(options: VastAdConfig, linearInteractor: LinearInteractor) {
        // Sets the interactor before rendering the buttons, so any callback fired from here on
        // reaches it.
        interactor = linearInteractor

        setBackgroundColor(options.render.backgroundColor)

        renderMuteButton(options)
        renderInfoButton(options)
        renderSkipButton(options)
        renderCTAButton(options)
        renderPlayerProgress(options)
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        videoPlayer.registerLifeCycle(lifecycle)
        skipButton.registerLifeCycle(lifecycle)
    }

    override suspend fun show(linear: VastLinearModel) {
        // The media is played from a local file path, and the countdown starts only after play
        // returns.
        videoPlayer.play(linear.localMediaResource.absolutePath)
        skipButton.startCountdown()

        // The view is revealed last, once playback and the countdown have started.
        isVisible = true
    }

    private fun setIsMute(mute: Boolean) {
        muteButton.apply {
            // The secondary icon stands for the muted state.
            if (mute) showSecondaryIcon() else showPrimaryIcon()
        }
        videoPlayer.setMute(mute)
    }
}
