/*
 * Retrofit declarations for reading the config and an applicant and for posting an agreement.
 * ConfigRepositoryImpl calls them and caches the config.
 */
package com.ixrevan.sns.core.services.repository.config

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.CountryConfig
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The session's config and applicant.
 */
@JvmSuppressWildcards
internal interface AuthApi {

    /**
     * A null applicantId leaves the query parameter out of the URL.
     */
    @GET("config")
    suspend fun getConfig(@Query("applicantId") applicantId: String?): CountryConfig

    /** "me" names the token's applicant. */
    @GET("applicants/{id}")
    suspend fun getApplicant(@Path("id") applicantId: String): Agreement

    /**
     * The map becomes the JSON body, e.g. {"agreement": …, "request": …}, as ConfigRepositoryImpl
     * builds it.
     */
    @POST("applicants/{id}/agreement")
    suspend fun sendAgreement(@Path("id") applicantId: String, @Body body: Map<String, Any>): Agreement
}
