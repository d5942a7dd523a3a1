/*
 * Performs the server calls for RemoteRepositoryImpl. JSON calls pass straight to UploadApi;
 * uploadIdDoc first wraps the file as a multipart part. loadImage bypasses Retrofit and runs a
 * blocking OkHttp call on the IO dispatcher, turning network and HTTP failures into ApiException
 * subtypes.
 */
package com.ixrevan.sns.core.services.repository.remote.upload

import com.ixrevan.sns.core.data.model.ApiException
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import java.io.File
import java.io.IOException
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The server calls behind RemoteRepository: JSON and uploads through UploadApi; images, which are
 * raw bytes, straight through the client from baseUrl.
 */
internal class UploadDataSource(
    private val api: UploadApi,
    private val client: OkHttpClient,
    private val baseUrl: String,
) {

    suspend fun getDocuments(applicantId: String) = api.getDocuments(applicantId)

    suspend fun updateApplicantInfo(applicantId: String, fields: Map<String, Any>) =
        api.updateApplicantInfo(applicantId, fields)

    suspend fun updateApplicant(applicantId: String, body: Map<String, Any?>) = api.updateApplicant(applicantId, body)

    /** metadata goes as the JSON part "metadata", the file as the part "content". */
    suspend fun uploadIdDoc(
        applicantId: String,
        metadata: Map<String, String?>,
        file: File,
        headers: Map<String, String>,
    ): RemoteIdDoc {
        // The type is guessed from the file extension; e.g. "scan.jpg" gives image/jpeg, and an
        // unknown extension falls back to application/octet-stream.
        val mediaType = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaType()
        val content = MultipartBody.Part.createFormData("content", file.name, file.asRequestBody(mediaType))
        return api.uploadIdDoc(applicantId, metadata, content, headers)
    }

    suspend fun loadImage(applicantId: String, imageId: String): ByteArray = withContext(Dispatchers.IO) {
        // baseUrl is joined with no separator, so it must end with a slash.
        val request = Request.Builder().url("${baseUrl}resources/applicants/$applicantId/images/$imageId").build()
        // Only I/O failures become NetworkException; other exceptions propagate as thrown.
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw ApiException.NetworkException(e)
        }
        // use closes the response on every branch, including the throwing ones.
        response.use {
            when {
                it.isSuccessful -> it.body!!.bytes()
                // E.g. 503 gives ServerException, while 404 falls through to HttpException.
                it.code >= 500 -> throw ApiException.ServerException(it.code, it.message)
                else -> throw ApiException.HttpException(it.code, it.message)
            }
        }
    }
}
