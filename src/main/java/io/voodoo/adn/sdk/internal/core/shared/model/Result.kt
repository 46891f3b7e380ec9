package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * Outcome of an operation: a value on success, an error value (not an exception) on failure.
 */
internal sealed class Result<out V, out E> {
    /**
     * Covariant with Nothing, so Success(x) fits any Result<V, E> whose V takes x, and
     * Failure("msg") fits any Result<V, String>.
     */
    data class Success<out V>(val value: V) : Result<V, Nothing>()
    data class Failure<out E>(val error: E) : Result<Nothing, E>()
}
