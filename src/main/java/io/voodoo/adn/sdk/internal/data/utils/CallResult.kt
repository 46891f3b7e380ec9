/*
 * Represents a call's outcome as either Success, which holds data, or Error, which holds an
 * exception. Error is typed as Nothing, so the covariant out T lets it stand for any CallResult.
 */
package io.voodoo.adn.sdk.internal.data.utils

internal sealed class CallResult<out T> {
    data class Success<T>(val data: T) : CallResult<T>()
    data class Error(val exception: Exception) : CallResult<Nothing>()
    companion object {
        fun <T> success(data: T): CallResult<T> {
            return Success(data)
        }

        fun error(exception: Exception): CallResult<Nothing> {
            return Error(exception)
        }
    }
}
