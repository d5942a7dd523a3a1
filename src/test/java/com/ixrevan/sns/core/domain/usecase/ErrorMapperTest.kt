/*
 * Checks how failed requests map to exception types and to the SDK state that ConfigRepositoryImpl
 * records. The fail helper runs one upload use case and reads the failure together with the
 * locator's state; each case makes that upload fail in its own way: no known applicant, a token
 * the server refuses, an unknown applicant id, a server error, and a server that is gone.
 */
package com.ixrevan.sns.core.domain.usecase

import app.domain.upload.UploadDocumentImagesUseCase
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.ApiException
import com.ixrevan.sns.core.data.model.ApplicantNotFoundException
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.services.repository.config.ConfigRepositoryImpl
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class ErrorMapperTest {

    @get:Rule val backend = StubBackend()

    /** Runs an upload use case; a failure comes back as a Result, with the SDK state it set. */
    private fun fail(locator: ServiceLocator): Pair<Exception, SNSSDKState?> = runBlocking {
        val params = UploadDocumentImagesUseCase.UploadImagesParams(Document(DocumentType.IDENTITY), null, emptyList())
        // The cast to Result.Failure below throws ClassCastException if a case succeeds, which
        // fails the test.
        val result = UploadDocumentImagesUseCase(locator).execute(params)
        (result as Result.Failure).exception to (locator.localRepository as ConfigRepositoryImpl).state
    }

    @Test
    fun eachFailureSetsItsState() {
        // Before the config is loaded no applicant is known.
        val (notFound, notFoundState) = fail(backend.locator())
        assertTrue(notFound is ApplicantNotFoundException)
        assertEquals(SNSSDKState.Failed.ApplicantNotFound(notFound), notFoundState)

        val locator = backend.startedLocator()
        // The started locator is kept for the later cases; the expired token goes through a
        // locator of its own, and only the state it set is checked.
        assertEquals(SNSSDKState.Failed.Unauthorized, fail(backend.locator(token = "expired")).second)

        // Another HTTP error; its description comes from the config's error codes when it has one.
        locator.storage.setApplicantId("stranger")
        // errorCodeMaps is set straight on the locator, so the description lookup runs without
        // loading the codes from the server.
        locator.errorCodeMaps = mapOf("errorCodes" to mapOf("applicant_not_found" to "Unknown applicant"))
        val (http, httpState) = fail(locator)
        // The stub server answers the unknown applicant id with 404, and the description is found
        // under the key applicant_not_found.
        assertEquals(404, (http as ApiException.HttpException).code)
        assertEquals("Unknown applicant", http.description)
        assertEquals(SNSSDKState.Failed.Unknown(http), httpState)

        // One enqueued 503 response serves the single request; it maps to ServerException and the
        // Unknown state, as the 404 did.
        val unavailable = MockWebServer().apply { enqueue(MockResponse().setResponseCode(503)) }
        val (server, serverState) = fail(backend.locator(url = unavailable.url("/").toString()))
        assertTrue(server is ApiException.ServerException)
        assertEquals(SNSSDKState.Failed.Unknown(server), serverState)

        // After shutdown the URL points at no server, so the request cannot connect, which maps to
        // NetworkException and the NetworkError state.
        unavailable.shutdown()
        val (network, networkState) = fail(backend.locator(url = unavailable.url("/").toString()))
        assertTrue(network is ApiException.NetworkException)
        assertEquals(SNSSDKState.Failed.NetworkError(network), networkState)
    }
}
