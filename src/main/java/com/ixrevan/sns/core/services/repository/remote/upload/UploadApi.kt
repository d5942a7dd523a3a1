/*
 * Retrofit declarations of the applicant endpoints that UploadDataSource calls, each path keyed by
 * the applicant id. Reads and patches use map bodies, so callers choose the keys; the upload is
 * multipart with caller-given headers.
 */
package com.ixrevan.sns.core.services.repository.remote.upload

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * The applicant's documents and data. Null values in a body are left out.
 */
@JvmSuppressWildcards
internal interface UploadApi {

    /**
     * Returns the raw response; RemoteRepositoryImpl maps its items to documents.
     */
    @GET("applicants/{id}/docs")
    suspend fun getDocuments(@Path("id") applicantId: String): RequiredDocsResponse

    @PATCH("applicants/{id}/info")
    suspend fun updateApplicantInfo(@Path("id") applicantId: String, @Body fields: Map<String, Any>)

    /**
     * Unlike updateApplicantInfo, the body's type admits null values, such as an email that is not
     * set.
     */
    @PATCH("applicants/{id}")
    suspend fun updateApplicant(@Path("id") applicantId: String, @Body body: Map<String, Any?>): Agreement

    /** The path is the one ServiceLocator keeps out of the body log. */
    @Multipart
    @POST("resources/applicants/{id}/info/idDoc")
    suspend fun uploadIdDoc(
        @Path("id") applicantId: String,
        @Part("metadata") metadata: Map<String, String?>,
        @Part content: MultipartBody.Part,
        @HeaderMap headers: Map<String, String>,
    ): RemoteIdDoc
}
