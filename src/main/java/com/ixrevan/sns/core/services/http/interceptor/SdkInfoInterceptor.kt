/*
 * Adds the SDK version header to each request, reading the version from the provider each time and
 * leaving the rest of the request unchanged.
 */
package com.ixrevan.sns.core.services.http.interceptor

import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server which SDK version calls it.
 */
internal class SdkInfoInterceptor(private val info: SdkInfoProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("X-Sdk-Version", info.getSdkVersion()).build())
}
