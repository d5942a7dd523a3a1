package com.ixrevan.sns.core.data.model

/**
 * An error that ends a step, with what caused it.
 */
internal sealed class AppException(cause: Exception) : Exception(cause.message, cause) {

    /** The server answered with a failure. */
    class ApiException(cause: Exception) : AppException(cause)
}
