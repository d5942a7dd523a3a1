package com.ixrevan.sns.core.data.model

/**
 * One error report for the server's log.
 */
internal data class LogParams(
    /** File and line, e.g. "Foo.kt:42". */
    val source: String,
    val method: String?,
    val filename: String?,
    val sdkVersion: String,
    val message: String,
    val stackTrace: String,
)

internal enum class LogType { Error }
