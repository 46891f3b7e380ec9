/*
 * Holds optional look-and-behavior settings for an ad's layout. Every field defaults to null, so a
 * config can be built with only the settings that are present.
 */
package io.voodoo.adn.sdk.internal.domain.model

internal data class AdLayoutConfig(
    val backgroundColor: Int? = null,
    val forceSkip: Boolean? = null,
    val closeButton: CloseButtonConfig? = null,
    val skipButton: SkipButtonConfig? = null,
    val muteButton: AdButtonConfig? = null,
    val informationButton: AdButtonConfig? = null,
    val learnMoreButton: LearnMoreButtonConfig? = null,
    val progressbar: ProgressbarConfig? = null,
)
