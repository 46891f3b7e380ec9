/*
 * Runs one MRAID ad in a WebView held by a fixed FrameLayout container, turning the ad's
 * JavaScript commands into MRAID view-state changes and controller events. load destroys any
 * earlier WebView, builds a new one wired to the tracker and the bridge, then suspends on the
 * bridge's load; on success it sends placement, viewability, screen metrics, the Default state and
 * ready, and it leaves the container invisible. show does nothing until a load has succeeded; then
 * it subscribes to commands and, outside interstitials, to live visibility and metrics, makes the
 * view visible and emits Impression. All collectors and event emissions run in scope, which
 * destroy cancels.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.render

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidBridge
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidBridgeImpl
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidJsCommand
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidViewVisualMetricsTracker
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidWebView
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.attachWithMatchParent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class MraidAdControllerImpl(
  private val context: Context,
  private val placementType: MraidPlacementType,
  private val visualMetricsTracker: MraidViewVisualMetricsTracker =
    MraidViewVisualMetricsTracker(context),
  private val mraidBridge: MraidBridge = MraidBridgeImpl(),
  private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidAdController {
  /**
   * Null until the current load finishes; prepareAdViewToLoad clears it, onLoadComplete sets it,
   * and isLoaded checks it for Success.
   */
  private var loadResult: Result<Unit, String>? = null

  private var mraidAdView: MraidWebView? = null
  private val adViewContainer = FrameLayout(context)

  /**
   * Holds the last state sent to the ad, and the command handlers read it to pick each transition.
   */
  private var mraidViewState: MraidViewState = MraidViewState.Loading

  /**
   * With no replay and no buffer, an event emitted while nothing collects event is dropped.
   */
  private val _event = MutableSharedFlow<MraidAdControllerEvent>()

  override val event: Flow<MraidAdControllerEvent> = _event

  private fun fireMraidJsCommandError(command: MraidJsCommand, msg: String) {
    mraidBridge.sendMraidError(command, msg)
  }

  /**
   * From Default, Close hides the ad and emits Dismiss; from Resized or Expanded it only returns
   * to Default; in Loading or Hidden it does nothing.
   */
  private fun handleMraidJsCommandClose() {
    if (mraidAdView == null) return
    if (mraidViewState == MraidViewState.Default) {
      setMraidViewState(MraidViewState.Hidden)
      onEvent(MraidAdControllerEvent.Dismiss)
    } else if (mraidViewState == MraidViewState.Resized ||
      mraidViewState == MraidViewState.Expanded
    ) {
      setMraidViewState(MraidViewState.Default)
    }
  }

  /**
   * Expand is ignored without an error for interstitials and in any state other than Default or
   * Resized, so a second Expand leaves Expanded unchanged.
   */
  private fun handleMraidJsCommandExpand(command: MraidJsCommand.Expand) {
    if (mraidAdView == null) {
      fireMraidJsCommandError(command, "Unable to expand after the WebView is destroyed")
      return
    }
    if (placementType == MraidPlacementType.Interstitial) return
    if (mraidViewState != MraidViewState.Default && mraidViewState != MraidViewState.Resized) {
      return
    }
    setMraidViewState(MraidViewState.Expanded)
  }

  private fun handleMraidJsCommandOpen() {
    onEvent(MraidAdControllerEvent.ClickThrough)
  }

  private fun handleMraidJsCommandOrientation(command: MraidJsCommand.SetOrientationProperties) {
    fireMraidJsCommandError(command, "Not Implemented yet")
  }

  /**
   * Loading and Hidden are ignored without an error, Expanded and interstitials get an error
   * reply, and only Default or Resized move to Resized.
   */
  private fun handleMraidJsCommandResize(command: MraidJsCommand.Resize) {
    if (mraidAdView == null) {
      fireMraidJsCommandError(command, "Unable to resize after the WebView is destroyed")
      return
    }
    if (mraidViewState == MraidViewState.Loading ||
      mraidViewState == MraidViewState.Hidden
    ) {
      return
    }
    if (mraidViewState == MraidViewState.Expanded) {
      fireMraidJsCommandError(command, "Not allowed to resize from an already expanded ad")
      return
    }
    if (placementType == MraidPlacementType.Interstitial) {
      fireMraidJsCommandError(command, "Not allowed to resize from an interstitial ad")
      return
    }
    setMraidViewState(MraidViewState.Resized)
  }

  private fun handlePlayVideo(command: MraidJsCommand.PlayVideo) {
    fireMraidJsCommandError(command, "Not Implemented yet")
  }

  /**
   * The handlers are not suspending, so each emission is launched in scope and callers do not wait
   * on the Job.
   */
  private fun onEvent(event: MraidAdControllerEvent): Job {
    return scope.launch {
      _event.emit(event)
    }
  }

  private fun onLoadComplete(result: Result<Unit, String>) {
    // A second result for the same load is ignored; the view stays invisible after every load
    // until show makes it visible.
    if (loadResult != null) return
    loadResult = result

    if (result is Result.Success) {
      setMraidSettings()
    }

    setAdViewVisibility(false)
  }

  private fun prepareAdViewForDisplay() {
    startListeningToMraidJsCommands()
    startListeningToVisualMetricsChanges()
  }

  /**
   * Every load destroys the previous WebView, then builds a new one in the same container.
   */
  private fun prepareAdViewToLoad(option: MraidAdLoadOption) {
    // The state is set directly rather than through setMraidViewState, so nothing is sent to the
    // bridge at this step.
    mraidViewState = MraidViewState.Loading
    loadResult = null

    // Attach mraid ad view

    mraidAdView?.destroy()
    val newMraidAdView = MraidWebView(context)
    newMraidAdView.id = ViewCompat.generateViewId()
    // The tracker and the bridge are both pointed at the new view, so the later metrics and
    // mraidBridge.load act on it.
    visualMetricsTracker.attachView(newMraidAdView)
    mraidBridge.attachView(newMraidAdView)
    newMraidAdView.attachWithMatchParent(adViewContainer)

    mraidAdView = newMraidAdView
  }

  private fun setAdViewVisibility(isVisible: Boolean) {
    // INVISIBLE, not GONE, keeps the view and the container in layout while they are hidden.
    val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    mraidAdView?.visibility = visibility
    adViewContainer.visibility = visibility
  }

  private fun setMraidSettings() {
    // Every property is sent before the Default state, and ready goes last, so the ad already has
    // its settings when it gets ready.
    mraidBridge.sendMraidSupports(false, false, false, false, false)
    mraidBridge.sendMraidPlacementType(placementType)
    mraidBridge.sendMraidIsViewable(true)
    mraidBridge.sendMraidScreenMetrics(visualMetricsTracker.screenMetrics())
    setMraidViewState(MraidViewState.Default)
    mraidBridge.sendMraidReady()
  }

  private fun setMraidViewState(state: MraidViewState) {
    mraidViewState = state
    mraidBridge.sendMraidViewState(state)
  }

  private fun startListeningToMraidJsCommands() {
    mraidBridge
      .mraidJsCommands
      .onEach { command ->
        if (visualMetricsTracker.isVisible()) {
          when (command) {
            MraidJsCommand.Close -> handleMraidJsCommandClose()

            is MraidJsCommand.Expand -> handleMraidJsCommandExpand(command)

            is MraidJsCommand.Open -> handleMraidJsCommandOpen()

            is MraidJsCommand.Resize -> handleMraidJsCommandResize(command)

            is MraidJsCommand.SetOrientationProperties -> handleMraidJsCommandOrientation(command)

            is MraidJsCommand.PlayVideo -> handlePlayVideo(command)

            else -> {}
          }
        } else {
          fireMraidJsCommandError(
            command,
            "Can't open links when mraid container is not visible to the user"
          )
        }
      }
      .launchIn(scope)
  }

  private fun startListeningToVisualMetricsChanges() {
    // Interstitials get no live updates and keep the viewable flag and screen metrics sent at
    // load.
    if (placementType == MraidPlacementType.Interstitial) return

    visualMetricsTracker.visibilityEvent
      .onEach { visible ->
        mraidBridge.sendMraidIsViewable(visible)
      }
      .launchIn(scope)

    visualMetricsTracker
      .screenMetricsEvent
      .onEach { event ->
        mraidBridge.sendMraidScreenMetrics(event.value)
      }
      .launchIn(scope)
  }

  override fun adView(): FrameLayout {
    return adViewContainer
  }

  override fun destroy() {
    // Cancelling scope first stops every collector and pending emission; an exception in any step
    // is swallowed, and the steps after it are skipped.
    runCatching {
      scope.cancel()
      visualMetricsTracker.destroy()
      mraidAdView?.destroy()
      mraidAdView = null
      mraidBridge.destroy()
    }
  }

  override fun isLoaded(): Boolean {
    return loadResult is Result.Success
  }

  override suspend fun load(
    content: String,
    option: MraidAdLoadOption
  ): Result<Unit, String> {
    prepareAdViewToLoad(option)

    // The call suspends until the bridge reports the result, and onLoadComplete records it before
    // it is returned.
    return mraidBridge.load(content).also {
      onLoadComplete(it)
    }
  }

  override fun setTag(value: String) {
    adViewContainer.tag = value
  }

  override fun show() {
    // Calling show before a successful load does nothing.
    if (!isLoaded()) return

    prepareAdViewForDisplay()
    setAdViewVisibility(true)
    onEvent(MraidAdControllerEvent.Impression)
  }

  private companion object {
    @Deprecated("")
    const val HTML_LOADING_SCREEN_DELAY = 1500L
  }
}
