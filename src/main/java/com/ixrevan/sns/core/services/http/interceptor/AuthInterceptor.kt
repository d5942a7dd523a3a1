package com.ixrevan.sns.core.services.http.interceptor

import com.ixrevan.sns.core.ValueHolder
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs each request with the access token, read anew for each, so a refreshed token applies at
 * once.
 */
internal class AuthInterceptor(private val token: ValueHolder<String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${token.get()}").build())
}
