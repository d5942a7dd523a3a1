package com.ixrevan.sns.core.services.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs requests through the given logger, except those whose URL matches skipUrl: document
 * uploads carry the applicant's images, which never go to the log.
 */
internal class IdDocLoggingInterceptor(
    private val logger: HttpLoggingInterceptor,
    private val skipUrl: Regex,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        if (skipUrl.containsMatchIn(chain.request().url.toString())) chain.proceed(chain.request())
        else logger.intercept(chain)
}
