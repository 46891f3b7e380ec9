package io.voodoo.adn.sdk.open

/**
 * Receives the bid token, or the encoded error when no token could be built; called off the main
 * thread.
 */
public fun interface AdnBidTokenCallback {
    /**
     * bidToken may be the Base64 {"error": message} object, so decode it to tell an error from a
     * token.
     */
    public fun onComplete(bidToken: String)
}
