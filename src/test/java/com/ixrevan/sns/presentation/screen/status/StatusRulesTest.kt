/*
 * Checks what the status screen decides for a given server state, plus two status helpers. shown
 * rebuilds the server's review, documents and config options, then builds a fresh
 * ApplicantStatusViewModel by hand from a new ServiceLocator. It starts the status observer, lets
 * it settle and stops it, then reports either "skip" when the skip callback ran or the text of the
 * resulting screen. The other tests check the document icon rule, that a failed load keeps the
 * refresh timer, and that a rebound adapter row drops its old click.
 */
package com.ixrevan.sns.presentation.screen.status

import android.app.Activity
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import app.domain.upload.DocumentsSource
import app.domain.upload.UploadRepository
import com.google.gson.JsonParser
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.viewmodel.documents.DocumentAdapter
import com.ixrevan.sns.core.viewmodel.documents.DocumentViewItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.settle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
internal class StatusRulesTest {

    @get:Rule
    val backend = StubBackend()

    // What the status screen shows for the server's review, its documents and the config's skip options.
    private fun shown(review: String, docs: String = "{}", options: String = "{}"): String {
        val state = backend.server.state
        state.applicant.add("review", JsonParser.parseString(review))
        // The keys are copied to a list first, because removing from Gson's live key set while
        // iterating over it would throw ConcurrentModificationException.
        state.docs.keySet().toList().forEach { state.docs.remove(it) }
        JsonParser.parseString(docs).asJsonObject.entrySet().forEach { (type, doc) -> state.docs.add(type, doc) }
        // Options are added into the config's existing options object and never removed, so one
        // case's options stay on for later calls in the same test.
        JsonParser.parseString(options).asJsonObject.entrySet().forEach { (key, on) -> state.config["options"].asJsonObject.add(key, on) }
        val viewModel = statusViewModel()
        var skipped = false
        // A skip wins over any screen: once the callback runs, the result is "skip" whatever
        // status holds.
        viewModel.setOnSkip { skipped = true }
        viewModel.status.observeForever {}
        viewModel.enableStatusObserver()
        settle()
        // Stopped before reading, so the periodic refresh does not keep running into the next
        // case.
        viewModel.stopStatusUpdates()
        val screen = viewModel.status.value
        // Result screens report their primaryText and other screens their title; with no state at
        // all the answer is the string "null".
        return if (skipped) "skip" else ((screen as? ScreenState.ResultState)?.primaryText ?: screen?.title).toString()
    }

    private fun statusViewModel(): ApplicantStatusViewModel {
        // A new session each time, so the config is loaded again with its options.
        val session = SNSSession(backend.server.url, backend.server.state.accessToken, flowName = "case${cases++}")
        val locator = ServiceLocator.getOrCreate(Robolectric.buildActivity(Activity::class.java).get(), session)
        // The server's texts, as the start hands them on.
        locator.strings = runBlocking { locator.localRepository.getConfig(null) }.strings.orEmpty()
        return ApplicantStatusViewModel(
            stringResolver = locator.stringRepository,
            configRepository = locator.localRepository,
            applicantRepository = UploadRepository(locator),
            documentsSource = DocumentsSource(locator),
            applicantDataService = ApplicantDataService(locator),
            dependencies = ScreenDependencies(SendLogUseCase(locator), SendAgreementUseCase(locator), null),
            gson = locator.gson,
        )
    }

    /**
     * JUnit makes a new test instance for each test, so the count restarts at zero in each test.
     */
    private var cases = 0

    private val submitted = """{"submitted":true}"""

    @Test
    fun reviewStatusAndDocumentsChooseTheScreen() {
        // An init review with only IDENTITY submitted still shows the almost-done screen.
        assertEquals("Almost done", shown("""{"reviewStatus":"init"}""", """{"IDENTITY":$submitted}"""))
        // Marks every listed type as submitted, in one JSON object keyed by each type's value,
        // such as {"IDENTITY":{"submitted":true},...}.
        val all = DocumentType.run { listOf(IDENTITY, SELFIE, LIVENESS, PHONE_VERIFICATION, EMAIL_VERIFICATION, APPLICANT_DATA, QUESTIONNAIRE) }
            .joinToString(",", "{", "}") { "\"${it.value}\":$submitted" }
        assertEquals("Your documents are under review", shown("""{"reviewStatus":"onHold"}""", all))
        assertEquals("Your documents are under review", shown("""{"reviewStatus":"queued"}"""))
        // A retry answer while every document is still being reviewed keeps the review screen.
        assertEquals("Your documents are under review", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"RETRY"}}""", all))
        // The same retry answer, with one document reviewed RED and the rest absent, shows the
        // failure screen.
        assertEquals("Verification failed", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"RETRY"}}""",
            """{"IDENTITY":{"submitted":true,"review":{"reviewAnswer":"RED"}}}"""))
    }

    @Test
    fun configSkipsTheScreensItNames() {
        assertEquals("skip", shown("""{"reviewStatus":"pending"}""", options = """{"skipPendingScreen":true}"""))
        // The option given as the string "true" still counts as on.
        assertEquals("skip", shown("""{"reviewStatus":"completed","result":{"answer":"GREEN"}}""", options = """{"skipApprovedScreen":"true"}"""))
        assertEquals("skip", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"RETRY"}}""", options = """{"skipRejectedScreen":true}"""))
        // A final rejection counts as reviewed, so only the approved option skips it.
        assertEquals("skip", shown("""{"reviewStatus":"completed","result":{"answer":"RED","rejectType":"FINAL"}}""", options = """{"skipApprovedScreen":true}"""))
    }

    @Test
    fun documentStatusPutsSubmissionFirstThenTheAnswer() {
        fun doc(submitted: Boolean, answer: ReviewAnswerType?) =
            getDocumentStatus(Document(DocumentType.IDENTITY, submitted = submitted, review = Document.Review(answer)))
        // An unsubmitted document is INIT whatever its answer.
        assertEquals(IconState.INIT, doc(false, ReviewAnswerType.Red))
        assertEquals(IconState.REJECTED, doc(true, ReviewAnswerType.Red))
        assertEquals(IconState.APPROVED, doc(true, ReviewAnswerType.Green))
        assertEquals(IconState.PENDING, doc(true, ReviewAnswerType.Yellow))
        // A submitted document with no answer yet is PENDING.
        assertEquals(IconState.PENDING, doc(true, null))
    }

    @Test
    fun aFailedLoadKeepsThePeriodicRefresh() {
        // The server fails the applicant's documents with a 500.
        backend.server.state.applicant.remove("documents")
        val viewModel = statusViewModel()
        viewModel.enableStatusObserver()
        settle()
        // refreshTimer is private, so it is read by reflection; the test takes a non-null timer
        // after the failed load to mean refreshing is still scheduled.
        assertNotNull(ApplicantStatusViewModel::class.java.getDeclaredField("refreshTimer").apply { isAccessible = true }.get(viewModel))
        viewModel.stopStatusUpdates()
    }

    @Test
    fun aRecycledRowKeepsNoClickFromItsLastDocument() {
        val clicked = mutableListOf<DocumentType>()
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SNS)
        // One view holder is created and bound twice, as a RecyclerView reuses a row for another
        // document.
        val row = DocumentAdapter { clicked += it.type }.onCreateViewHolder(FrameLayout(context), 0)
        fun bind(type: DocumentType, clickable: Boolean) = row.bind(DocumentViewItem(IconState.INIT, type.value, null, clickable, Document(type)), 1)
        bind(DocumentType.IDENTITY, true)
        row.itemView.performClick()
        bind(DocumentType.SELFIE, false)
        // The row is now bound as not clickable, so this click must record nothing.
        row.itemView.performClick()
        assertEquals(listOf(DocumentType.IDENTITY), clicked)
    }
}
