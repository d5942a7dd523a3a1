/*
 * Runs the upload use cases against the stub server that StubBackend starts for each test, then
 * checks the result two ways: in the server's stored state, and in a fresh fetch of the
 * applicant's documents. Each test takes a started locator, so the applicant from the loaded
 * config is known before the use case runs under runBlocking.
 */
package app.domain.upload

import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.domain.model.Result
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class UploadUseCasesTest {

    @get:Rule val backend = StubBackend()
    @get:Rule val folder = TemporaryFolder()

    /**
     * Creates a real file in the rule's temporary folder holding the given text, so the bytes the
     * server stores can be compared with that text exactly.
     */
    private fun file(name: String, text: String) = folder.newFile(name).apply { writeText(text) }

    @Test
    fun documentImagesAreStoredInOrder() = runBlocking {
        val locator = backend.startedLocator()
        val front = DocumentResult(file("front.jpg", "front side"), "ID_CARD", "FRONT_SIDE")
        val back = DocumentResult(file("back.jpg", "back side"), "ID_CARD", "BACK_SIDE")
        // The stub server's seed data has the identity document rejected; asserting it first makes
        // this a precondition, so the later checks show a change rather than a state the document
        // already had.
        val identity = locator.remoteRepository.getDocuments("applicant1", false).first { it.type == DocumentType.IDENTITY }
        assertTrue(identity.isRejected())

        // The images go in front then back, and the records must come back in that same order,
        // each with the imageId under which the server keeps its bytes.
        val result = UploadDocumentImagesUseCase(locator)
            .execute(UploadDocumentImagesUseCase.UploadImagesParams(identity, null, listOf(front, back)))

        val records = (result as Result.Success).data
        assertEquals(listOf("FRONT_SIDE", "BACK_SIDE"), records.map { it.idDocSubType })
        val state = backend.server.state
        // Looking up each record's own imageId ties it to its own bytes, so swapped ids would fail
        // these assertions.
        assertArrayEquals("front side".toByteArray(), state.images[records[0].imageId])
        assertArrayEquals("back side".toByteArray(), state.images[records[1].imageId])
        // The country falls back to the stored document's; the document is submitted and awaits review.
        assertEquals("GBR", records[0].country)
        val uploaded = locator.remoteRepository.getDocuments("applicant1", true).first { it.type == DocumentType.IDENTITY }
        // The seed's existing image stays first and the new ids follow in upload order, so the
        // upload adds to the document's images rather than replacing them.
        assertEquals(listOf("seed-passport") + records.map { it.imageId }, uploaded.result?.imageIds)
        assertTrue(uploaded.isSubmitted() && uploaded.isReviewing() && !uploaded.isRejected())
    }

    @Test
    fun videoSelfieGoesAsTheAgreementsTypeWithItsPhrase() = runBlocking {
        val locator = backend.startedLocator()
        val selfie = locator.remoteRepository.getDocuments("applicant1", false).first { it.type == DocumentType.SELFIE }
        assertFalse(selfie.isSubmitted())

        // The phrase has letters outside ASCII and a comma, so the server-side check catches any
        // change to such characters on the way.
        val result = UploadDocumentVideoSelfieUseCase(locator).execute(
            UploadDocumentVideoSelfieUseCase.UploadVideoSelfieParams(selfie, file("selfie.mp4", "video"), "Grüße, 42")
        )

        val record = (result as Result.Success).data.single()
        // The record's type is VIDEO_SELFIE, although the server files the image under the SELFIE
        // document's result, keyed by the record's imageId.
        assertEquals("VIDEO_SELFIE", record.idDocType)
        val image = backend.server.state.docs.getAsJsonObject("SELFIE").getAsJsonObject("result").getAsJsonObject(record.imageId)
        assertEquals("Grüße, 42", image["videoSelfiePhrase"].asString)
        assertTrue(locator.remoteRepository.getDocuments("applicant1", true).first { it.type == DocumentType.SELFIE }.isSubmitted())
    }

    @Test
    fun applicantDataIsStoredWithEmailAndPhoneApart() = runBlocking {
        val locator = backend.startedLocator()
        // Each list drives one path: fields are set, unsetFields removes a personal-info key,
        // customFields adds to the profile, and unsetCoreFields clears a value on the applicant
        // itself.
        val params = UploadApplicantDataUseCase.Params(
            fields = mapOf(
                "firstName" to "Janet",
                "email" to "janet@example.com",
                "addresses" to listOf(mapOf("country" to "DEU", "town" to "Berlin")),
            ),
            unsetFields = listOf("dob"),
            customFields = listOf(Metavalue("employer", "Acme")),
            unsetCoreFields = listOf("phone"),
        )

        val updated = (UploadApplicantDataUseCase(locator).execute(params) as Result.Success).data

        val info = backend.server.state.personalInfo
        assertEquals("Janet", info["firstName"].asString)
        assertNull(info["dob"])
        assertNull("email goes to the applicant, not its info", info["email"])
        // The new address replaces the first stored one; the others stay.
        assertEquals(listOf("Berlin", "Leeds"), info.getAsJsonArray("addresses").map { it.asJsonObject["town"].asString })
        assertEquals("janet@example.com", updated.email)
        assertNull(updated.phone)
        // The stored profile entry stays first and the new custom field follows it.
        assertEquals(listOf(Metavalue("occupation", "Engineer"), Metavalue("employer", "Acme")), updated.profile)
    }
}
