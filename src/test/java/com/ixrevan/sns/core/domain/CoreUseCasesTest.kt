/*
 * Runs SendLogUseCase and SendAgreementUseCase against the stub server and checks the JSON that
 * the server recorded. Both tests use a started locator, so the applicant is known before the
 * call.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.domain.model.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class CoreUseCasesTest {

    @get:Rule val backend = StubBackend()

    @Test
    fun logIsSentWithItsSource() = runBlocking {
        val error = IllegalStateException("Broken")

        // The result only says the call succeeded; the server's logs show that the message joins
        // the given text and the exception's message with a newline.
        val result = SendLogUseCase(backend.startedLocator()).execute(SendLogUseCase.SendLogParams(LogType.Error, error, "On click"))

        assertTrue(result is Result.Success)
        val log = backend.server.state.logs.single().asJsonObject
        assertEquals("Error", log["type"].asString)
        assertEquals("On click\nBroken", log["message"].asString)
        assertEquals("1.0.0", log["sdkVersion"].asString)
        // The expected source is built from stack frame index 2 of the exception, as file name and
        // line number joined by a colon.
        assertEquals("${error.stackTrace[2].fileName}:${error.stackTrace[2].lineNumber}", log["source"].asString)
        assertTrue(log["stackTrace"].asString.startsWith("java.lang.IllegalStateException: Broken"))
    }

    @Test
    fun agreementIsSentForANewApplicant() = runBlocking {
        val locator = backend.startedLocator()
        // requiredDocs must be non-null here; the server is expected to keep the html of these
        // terms under the applicant's agreement.
        val terms = locator.localRepository.getConfig(null).requiredDocs!!

        val sent = SendAgreementUseCase(locator).invoke(Agreement(email = "jane.doe@example.com"), terms).getOrThrow()

        assertEquals("applicant1", sent.id)
        assertEquals(terms.html, backend.server.state.applicant.getAsJsonObject("agreement")["html"].asString)
    }
}
