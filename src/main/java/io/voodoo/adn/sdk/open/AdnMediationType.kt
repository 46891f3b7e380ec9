/*
 * Names the mediation platforms the SDK can be told about, each with a string value.
 */
package io.voodoo.adn.sdk.open

public enum class AdnMediationType(public val value: String) {
    MAX_ADS("maxads"),
    IRONSOURCE("ironsource"),
    NONE(""),

    ;
}
