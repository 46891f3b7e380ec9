/*
 * Lists the error codes and messages that are reported to SDK users. toString returns the message,
 * so string interpolation of an error shows readable text instead of the enum name.
 */
package io.voodoo.adn.sdk.open

public enum class AdnAdError(public val errorCode: Int, public val errorMessage: String) {
    SDK_NOT_INITIALIZED(-25, "Sdk Not Initialized"),
    SDK_INIT_FAILURE(-50, "Sdk Init Failure"),
    BID_TOKEN_ERROR(-50, "Unknown Bid Token Error"),
    NO_CONNECTION(-1009, "No Connection"),
    TIMEOUT(-1001, "Request Timed Out"),
    BAD_REQUEST(-1010, "Bad Request"),
    SERVER_ERROR(-1000, "Server Error"),
    NO_FILL(-204, "No Fill"),
    AD_EXPIRED(-30, "Ad Expired"),
    INTERNAL_ERROR(-1, "Internal Error"),

    ;

    override fun toString(): String = errorMessage
}
