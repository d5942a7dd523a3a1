package com.ixrevan.sns.core.data.model

import java.io.IOException

/**
 * A failed server call, as ErrorCallAdapterFactory reports it.
 */
internal sealed class ApiException(message: String?, cause: Throwable? = null) : Exception(message, cause) {

    /** A 4xx answer; description is the server's, or the config's text for its error code. */
    class HttpException(val code: Int, val description: String?) : ApiException("HTTP $code: $description")

    /** A 5xx answer. */
    class ServerException(val code: Int, description: String?) : ApiException(description ?: "HTTP $code")

    /** The server could not be reached. */
    class NetworkException(cause: IOException) : ApiException(cause.message, cause)
}

/**
 * No applicant is known yet: the config, which names it, has not been loaded.
 */
internal class ApplicantNotFoundException(message: String) : Exception(message)
