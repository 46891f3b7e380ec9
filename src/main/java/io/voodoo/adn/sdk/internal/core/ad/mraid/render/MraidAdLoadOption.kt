/*
 * Lists the options that callers pass to the MRAID controller's load.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.render

internal enum class MraidAdLoadOption {
  None,
  AttachToRoot
}
