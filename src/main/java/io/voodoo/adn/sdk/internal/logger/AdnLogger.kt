/*
 * Writes SDK log messages to Android's Log, but only while isVerbose is true. Each public method
 * maps to a level constant, and log turns that level into the matching Log call.
 */
package io.voodoo.adn.sdk.internal.logger

import android.annotation.SuppressLint
import android.util.Log

object AdnLogger {
    private const val TAG = "adn.sdk"

    private const val VERBOSE = 1
    private const val DEV = 2
    private const val INFO = 3
    private const val WARNING = 4
    private const val ERROR = 5

    var isVerbose = false

    @SuppressLint("LogNotTimber")
    private fun log(tag: String, msg: String, level: Int) {
        // Empty messages are dropped even in verbose mode.
        if (isVerbose && msg.isNotEmpty()) {
            when (level) {
                VERBOSE -> {
                    Log.v(tag, msg)
                }
                DEV -> {
                    Log.d(tag, msg)
                }
                INFO -> {
                    Log.i(tag, msg)
                }
                WARNING -> {
                    Log.w(tag, msg)
                }
                ERROR -> {
                    Log.e(tag, msg)
                }
                else -> {
                    Log.d(tag, msg)
                }
            }
        }
    }

    /**
     * Lets callers write AdnLogger(tag, msg, level) with a raw level number.
     */
    operator fun invoke(tag: String, msg: String, level: Int) = log(tag, msg, level)

    /**
     * Warnings always use the fixed "adn.sdk" tag rather than one from the caller.
     */
    fun w(msg: String) = log(TAG, msg, WARNING)

    fun v(tag: String, msg: String) = log(tag, msg, VERBOSE)

    /**
     * A null message is replaced with a generic text, so the empty-message filter never drops it.
     */
    fun e(tag: String, msg: String?) = log(tag, msg ?: "An unknown error has occurred", ERROR)

    /**
     * A throwable without a message is logged through its toString form.
     */
    fun e(tag: String, throwable: Throwable) = log(tag, throwable.message ?: "$throwable", ERROR)

    fun d(tag: String, msg: String) = log(tag, msg, DEV)

    fun i(tag: String, msg: String) = log(tag, msg, INFO)
}
