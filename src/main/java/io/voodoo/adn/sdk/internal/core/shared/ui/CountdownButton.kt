/*
 * Declares the countdown button contract, plus helpers that convert between milliseconds and
 * seconds.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleAware

interface CountdownButton : Destroyable, LifecycleAware {
  val viewId: Int

  fun setDebuggable(debugEnabled: Boolean)
  fun setTag(key: String)
  fun setClickSizeRatioAfterClick()

  fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode)
  fun startCountdown()
  fun cancelCountDown()

  fun setVisible(visible: Boolean)

  fun setOnClick(onClick: () -> Unit)

  fun render(render: CountdownButtonRender)
}

internal const val CLICKABLE_MARGIN_PERCENT = .1F
/**
 * Integer division truncates, so 1999 ms gives 1 s.
 */
fun Long.millisToSecond(): Long = this / 1000

/**
 * Multiplying by a Long keeps large values from overflowing Int, so 3 gives 3000.
 */
fun Int.secondToMillis(): Long = this * 1000L
