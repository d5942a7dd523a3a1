package com.ixrevan.sns.presentation.screen.status

import android.app.Activity
import app.domain.upload.DocumentsSource
import app.domain.upload.UploadRepository
import com.google.gson.JsonParser
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.settle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class StatusRulesTest {

    @get:Rule
    val backend = StubBackend()

    // What the status screen shows for the server's review, its documents and the config's skip options.
    private fun shown(review: String, docs: String = "{}", options: String = "{}"): String {
        val state = backend.server.state
        state.applicant.add("review", JsonParser.parseString(review))
        state.docs.keySet().toList().forEach { state.docs.remove(it) }
        JsonParser.parseString(docs).asJsonObject.entrySet().forEach { (type, doc) -> state.docs.add(type, doc) }
        JsonParser.parseString(options).asJsonObject.entrySet().forEach { (key, on) -> state.config["options"].asJsonObject.add(key, on) }
        // A new session each time, so the config is loaded again with its options.
        val session = SNSSession(backend.server.url, state.accessToken, flowName = "case${cases++}")
        val locator = ServiceLocator.getOrCreate(Robolectric.buildActivity(Activity::class.java).get(), session)
        // The server's texts, as the start hands them on.
        locator.headers = runBlocking { locator.localRepository.getConfig(null) }.strings.orEmpty()
        val viewModel = ApplicantStatusViewModel(
            stringResolver = locator.stringRepository,
            configRepository = locator.localRepository,
            applicantRepository = UploadRepository(locator),
            documentsSource = DocumentsSource(locator),
            useCase = ApplicantDataService(locator),
            dependencies = ScreenDependencies(SendLogUseCase(locator), SendAgreementUseCase(locator), null),
            gson = locator.gson,
        )
        var skipped = false
        viewModel.setOnSkip { skipped = true }
        viewModel.status.observeForever {}
        viewModel.enableStatusObserver()
        settle()
        viewModel.stopStatusUpdates()
        val screen = viewModel.status.value
        return if (skipped) "skip" else ((screen as? ScreenState.ResultState)?.primaryText ?: screen?.title).toString()
    }

    private var cases = 0

    private val submitted = """{"submitted":true}"""

    @Test
    fun reviewStatusAndDocumentsChooseTheScreen() {
        assertEquals("Almost done", shown("""{"reviewStatus":"init"}""", """{"IDENTITY":$submitted}"""))
        val all = DocumentType.run { listOf(IDENTITY, SELFIE, LIVENESS, PHONE_VERIFICATION, EMAIL_VERIFICATION, APPLICANT_DATA, QUESTIONNAIRE) }
            .joinToString(",", "{", "}") { "\"${it.value}\":$submitted" }
        assertEquals("Your documents are under review", shown("""{"reviewStatus":"onHold"}""", all))
        assertEquals("Your documents are under review", shown("""{"reviewStatus":"queued"}"""))
        // A retry answer while every document is still being reviewed keeps the review screen.
        assertEquals("Your documents are under review", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"RETRY"}}""", all))
        assertEquals("Verification failed", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"RETRY"}}""",
            """{"IDENTITY":{"submitted":true,"review":{"reviewAnswer":"RED"}}}"""))
    }

    @Test
    fun configSkipsTheScreensItNames() {
        assertEquals("skip", shown("""{"reviewStatus":"pending"}""", options = """{"skipPendingScreen":true}"""))
        assertEquals("skip", shown("""{"reviewStatus":"completed","result":{"answer":"GREEN"}}""", options = """{"skipApprovedScreen":"true"}"""))
        assertEquals("skip", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"RETRY"}}""", options = """{"skipRejectedScreen":true}"""))
        // A final rejection counts as reviewed, so only the approved option skips it.
        assertEquals("skip", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"FINAL"}}""", options = """{"skipApprovedScreen":true}"""))
    }

    @Test
    fun documentStatusPutsSubmissionFirstThenTheAnswer() {
        fun doc(submitted: Boolean, answer: ReviewAnswerType?) =
            getDocumentStatus(Document(DocumentType.IDENTITY, submitted = submitted, review = Document.Review(answer)))
        assertEquals(IconState.INIT, doc(false, ReviewAnswerType.Red))
        assertEquals(IconState.REJECTED, doc(true, ReviewAnswerType.Red))
        assertEquals(IconState.APPROVED, doc(true, ReviewAnswerType.Green))
        assertEquals(IconState.PENDING, doc(true, ReviewAnswerType.Yellow))
        assertEquals(IconState.PENDING, doc(true, null))
    }
}
