package com.ixrevan.sns.core

/**
 * SDK-wide settings and hooks, set by the host app before it starts the SDK.
 */
object SdkCore {

    /** Told of every error that a use case maps to an SDK state. */
    var errorHandler: ErrorHandler? = null

    /** Turns on HTTP body logging and debug logs. */
    var isDebug: Boolean = false

    fun interface ErrorHandler {
        fun onError(e: Exception)
    }
}
