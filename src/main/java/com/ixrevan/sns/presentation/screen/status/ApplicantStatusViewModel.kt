/*
 * Drives an applicant status screen by reloading the applicant and country config, classifying the
 * review into a flow status, and publishing a matching screen state through a state flow exposed
 * as LiveData. Reloads come from two sources: each emission of the documents flow started by
 * enableStatusObserver, and a two-minute Timer that every refresh cancels and restarts.
 * refreshStatus feeds resolveStatus, whose result picks one of the show methods, or the skip
 * callback. lastResult and currentStatus, written on each successful refresh, are later read by
 * showFinalStatus and continueClicked. stopStatusUpdates ends both reload sources.
 */
package com.ixrevan.sns.presentation.screen.status

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.StringResolver
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.FlowStatus
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.data.model.ReviewRejectType
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.shouldSkipApproved
import com.ixrevan.sns.core.data.model.shouldSkipPending
import com.ixrevan.sns.core.data.model.shouldSkipRejected
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.service.analytics.AnalyticsEvent
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.documents.DocumentViewItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel
import app.domain.upload.DocumentsSource
import app.domain.upload.UploadRepository
import app.domain.upload.UploadRepository.ApplicantData
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import timber.log.Timber

internal class ApplicantStatusViewModel(
    private val stringResolver: StringResolver,
    configRepository: ConfigRepository,
    private val applicantRepository: UploadRepository,
    private val documentsSource: DocumentsSource,
    private val applicantDataService: ApplicantDataService,
    private val dependencies: ScreenDependencies,
    private val gson: Gson,
) : BaseSupportViewModel(configRepository) {

    /**
     * Holds at most one live Timer; cancelRefreshTimer and scheduleRefreshTimer are the only
     * writers.
     */
    private var refreshTimer: Timer? = null
    /**
     * Callbacks supplied by the host through the setters below; each stays null until set, and a
     * null callback makes its trigger do nothing.
     */
    private var onSkip: (() -> Unit)? = null
    private var onContinue: (() -> Unit)? = null
    private var onTermsLink: ((String) -> Unit)? = null
    /**
     * Job collecting the documents flow, started by enableStatusObserver and cancelled by
     * stopStatusUpdates.
     */
    private var statusJob: Job? = null
    /**
     * Applicant from the latest refresh that produced a status; showFinalStatus and
     * continueClicked need it and return early while it is null.
     */
    private var lastResult: ApplicantData? = null

    /**
     * Status last shown; continueClicked uses it to choose between the plain continue path and the
     * agreement path.
     */
    private var currentStatus: FlowStatus? = null

    /**
     * Starts as the empty state, which refreshStatus treats as "nothing shown yet" when deciding
     * whether to show the loading indicator.
     */
    private val statusChannel = MutableStateFlow(ScreenState.createEmpty())

    init {
        Timber.i("Applicant status is created")
    }

    /**
     * Carries the status chosen by resolveStatus together with the agreement and documents to the
     * show method for that status.
     */
    data class StatusParams(
        val status: FlowStatus,
        val applicant: Agreement,
        val documents: List<Document>,
    ) {
        override fun toString(): String =
            "Params(status=$status, applicant=$applicant, documents=$documents)"
    }

    private fun cancelRefreshTimer() {
        Timber.d("Cancel status update timer")
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * Cancels the running timer first, because a new one is scheduled once the screen state is
     * updated or the load fails; this keeps at most one timer alive per refresh.
     */
    private suspend fun refreshStatus() {
        cancelRefreshTimer()

        // Loading is shown only on the first load; later refreshes update the visible content
        // silently.
        loading.postValue(statusChannel.value is ScreenState.EmptyState)

        // The applicant is fetched before the config result is checked, so a config failure
        // discards an applicant that may have loaded.
        val applicantResult = applicantRepository.getApplicant(true)
        val configResult = applicantDataService.execute(ApplicantDataService.Params())
        if (configResult is Result.Failure) {
            loading.postValue(false)
            handleError(configResult.exception)
            scheduleRefreshTimer()
            return
        }
        // The cast holds because the Failure case returned above.
        val config = (configResult as Result.Success).data
        loading.postValue(false)

        applicantResult.onSuccess { applicant ->
            val result = resolveStatus(applicant, config)
            if (result != null) {
                lastResult = applicant
                currentStatus = result.status
                Timber.v("SNSVerificationViewModel.showApplicantStatus: ${result.status}")
                // Skip still reschedules after onSkip runs.
                when (result.status) {
                    FlowStatus.None -> showInitialStatus(result)
                    FlowStatus.Submitting -> showIncompleteStatus(result)
                    FlowStatus.Reviewing -> showPendingStatus(result)
                    FlowStatus.Reviewed -> showFinalStatus(result)
                    FlowStatus.Skip -> onSkip?.invoke()
                }
                scheduleRefreshTimer()
            }
        }.onFailure {
            handleError(it as Exception)
            scheduleRefreshTimer()
        }
    }

    private fun handleError(e: Exception) {
        Timber.e(e, "Error when getting data...")
        errorEvent.value = Event(e)
    }


    /**
     * Maps review status, review answer, document states and skip flags from the config into one
     * FlowStatus, or null when the applicant has no documents.
     */
    private fun resolveStatus(applicant: ApplicantData, config: CountryConfig): StatusParams? {
        loading.value = false

        val agreementUser = applicant.applicant
        val documents = applicant.documents
        // Returning here stops an empty list from making the all and none checks below vacuously
        // true.
        if (documents.isEmpty()) return null
        Timber.d("On Load Data Success for applicant: ${agreementUser.id}")

        Timber.d("Review status: ${agreementUser.review.reviewStatus} result=${agreementUser.review.result}")

        val status = when (agreementUser.review.reviewStatus) {
            ReviewStatusType.Completed -> {
                val result = agreementUser.review.result
                when {
                    // Approved, or rejected with a final reject type, counts as a finished result;
                    // a config flag can turn it into Skip instead.
                    result?.answer == ReviewAnswerType.Green || result?.rejectType == ReviewRejectType.Final -> {
                        when {
                            // Skip final result screen
                            config.shouldSkipApproved(gson) -> FlowStatus.Skip
                            else -> FlowStatus.Reviewed
                        }
                    }
                    else -> {
                        // For example, a completed review that is neither green nor
                        // final-rejected, with every document still reviewing, yields Reviewing,
                        // and the skip-rejected flag is then not consulted.
                        when {
                            // Checking for reviewing, in case some documents is still under verification
                            documents.all { it.isReviewing() } -> FlowStatus.Reviewing
                            // Skip rejected screen
                            config.shouldSkipRejected(gson) -> FlowStatus.Skip
                            else -> FlowStatus.Reviewed
                        }
                    }
                }
            }
            // Queued and pending reviews share one outcome; only the skip-pending flag can change
            // it.
            ReviewStatusType.Queued, ReviewStatusType.Pending -> {
                when {
                    config.shouldSkipPending(gson) -> FlowStatus.Skip
                    else -> FlowStatus.Reviewing
                }
            }
            else -> {
                // Without a review status, progress comes from submissions: with 3 documents and 1
                // submitted, the first check fails and the second passes, giving Submitting; with
                // all 3 submitted both fail, giving Reviewing.
                when {
                    documents.none { it.isSubmitted() } -> FlowStatus.None
                    documents.any { it.isSubmitted() } && documents.any { !it.isSubmitted() } -> FlowStatus.Submitting
                    else -> FlowStatus.Reviewing
                }
            }
        }

        Timber.d("Show screen for the following documents: ${documents.joinToString { it.type.value }}. Status: ${status.name}")

        return StatusParams(status, agreementUser, documents)
    }

    // Periodically reloads the applicant status. A timer already running is cancelled, so
    // overlapping refreshes leave only one.
    private fun scheduleRefreshTimer() {
        Timber.d("Schedule status update timer")
        cancelRefreshTimer()

        // Timer runs its task on its own background thread, so the task only launches
        // refreshStatus in viewModelScope instead of calling it directly.
        val timer = Timer("Applicant state refresh")
        timer.schedule(object : TimerTask() {
            override fun run() {
                viewModelScope.launch { refreshStatus() }
            }
        }, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS)
        refreshTimer = timer
    }

    /**
     * Shows every document with its own icon state plus a continue action.
     */
    private fun showInitialStatus(params: StatusParams) {
        loading.value = false

        statusChannel.value = ScreenState.ContentState(
            stringResolver.get("sns_status_INITIAL_title"),
            stringResolver.get("sns_status_INITIAL_subtitle"),
            stringResolver.get("sns_status_INITIAL_footerHtml"),
            params.documents.map { mapDocumentItem(it) },
            stringResolver.get("sns_status_INITIAL_action_continue"),
        )
    }

    /**
     * Forces every document icon to pending and passes no action text.
     */
    private fun showPendingStatus(params: StatusParams) {
        loading.value = false

        statusChannel.value = ScreenState.ContentState(
            stringResolver.get("sns_status_PENDING_title"),
            stringResolver.get("sns_status_PENDING_subtitle"),
            stringResolver.get("sns_status_PENDING_footerHtml"),
            params.documents.map { mapDocumentItem(it, IconState.PENDING) },
            null,
        )
    }

    /**
     * Same layout as the initial state, with incomplete texts and the same continue action text.
     */
    private fun showIncompleteStatus(params: StatusParams) {
        loading.value = false

        statusChannel.value = ScreenState.ContentState(
            stringResolver.get("sns_status_INCOMPLETE_title"),
            stringResolver.get("sns_status_INCOMPLETE_subtitle"),
            stringResolver.get("sns_status_INCOMPLETE_footerHtml"),
            params.documents.map { mapDocumentItem(it) },
            stringResolver.get("sns_status_INITIAL_action_continue"),
        )
    }

    private fun showFinalStatus(params: StatusParams) {
        // Reads the applicant stored by refreshStatus just before this call, so params and
        // lastResult come from the same fetch.
        val data = lastResult ?: return
        val applicant = data.applicant
        val documents = data.documents
        when {
            applicant.isApproved() -> {
                statusChannel.value = ScreenState.ResultState(
                    stringResolver.get("sns_status_APPROVED_title"),
                    stringResolver.get("sns_status_APPROVED_subtitle"),
                    IconState.APPROVED,
                    stringResolver.get("sns_status_APPROVED_footerHtml"),
                )
            }
            // A final rejection uses the final-reject subtitle text as the title and the reviewer
            // comment, possibly null, as the subtitle.
            applicant.isFinalRejected() -> {
                statusChannel.value = ScreenState.ResultState(
                    stringResolver.get("sns_status_FINAL_REJECT_subtitle"),
                    applicant.review.result?.comment,
                    IconState.REJECTED,
                    stringResolver.get("sns_status_FINAL_REJECT_footerHtml"),
                )
            }
            // A temporary rejection where every document is approved shows a result with the
            // reviewer comment, or the default subtitle when the comment is empty or missing;
            // otherwise it shows the document list so rejected items can be opened.
            applicant.isTemporaryRejected() -> {
                val allDocumentsApproved = documents.all { it.isApproved() }

                val res: ScreenState = if (allDocumentsApproved) {
                    ScreenState.ResultState(
                        stringResolver.get("sns_status_REJECT_title"),
                        applicant.review.result?.comment?.takeIf { it.isNotEmpty() } ?: stringResolver.get("sns_status_REJECT_subtitle"),
                        IconState.REJECTED,
                        stringResolver.get("sns_status_REJECT_footerHtml"),
                    )
                } else {
                    ScreenState.ContentState(
                        stringResolver.get("sns_status_REJECT_title"),
                        stringResolver.get("sns_status_REJECT_subtitle"),
                        stringResolver.get("sns_status_REJECT_footerHtml"),
                        emptyList(),
                        null,
                    )
                }

                // The documents list is set after construction because both branches build the
                // state with an empty list.
                res.documents = if (allDocumentsApproved) emptyList() else params.documents.map { mapDocumentItem(it) }
                statusChannel.value = res
            }
            else -> {
                // Neither approved nor rejected at applicant level: approved texts if all
                // documents are approved, reject texts if any is rejected, else the empty state,
                // which carries the document list.
                val res: ScreenState = when {
                    documents.all { it.isApproved() } -> {
                        ScreenState.ContentState(
                            stringResolver.get("sns_status_APPROVED_title"),
                            stringResolver.get("sns_status_APPROVED_subtitle"),
                            stringResolver.get("sns_status_APPROVED_footerHtml"),
                            emptyList(),
                            null,
                        )
                    }
                    documents.any { it.isRejected() } -> {
                        ScreenState.ContentState(
                            stringResolver.get("sns_status_REJECT_title"),
                            stringResolver.get("sns_status_REJECT_subtitle"),
                            stringResolver.get("sns_status_REJECT_footerHtml"),
                            emptyList(),
                            null,
                        )
                    }
                    else -> ScreenState.createEmpty()
                }
                res.documents = documents.map { mapDocumentItem(it) }
                statusChannel.value = res
            }
        }
    }

    /**
     * Builds one list row; a forced icon state overrides the state derived from the document.
     */
    private fun mapDocumentItem(document: Document, forceIconState: IconState? = null): DocumentViewItem {
        val iconState = forceIconState ?: getDocumentStatus(document)

        // Only rejected rows are clickable, which leads to onDocumentClicked.
        val isClickable = iconState == IconState.REJECTED

        val title = document.type.getTitle(stringResolver)

        // The first matching case wins: the forced pending state, then the rejection comment, then
        // the reviewing, submitted or type description text; approved documents get no subtitle. A
        // rejected document whose comment is "Blurry\n" gets the subtitle "Blurry".
        val subtitle: CharSequence? = when {
            forceIconState == IconState.PENDING -> stringResolver.get("sns_iddoc_status_reviewing")
            document.isRejected() -> document.review?.comment?.trimEnd('\n')?.trim()
            !document.isApproved() -> when {
                document.isReviewing() -> stringResolver.get("sns_iddoc_status_reviewing")
                document.isSubmitted() -> stringResolver.get("sns_iddoc_status_submitted")
                else -> document.type.getDescription(stringResolver)
            }
            else -> null
        }

        return DocumentViewItem(iconState, title, subtitle, isClickable, document)
    }

    /**
     * Ends both reload sources; enableStatusObserver starts them again.
     */
    fun stopStatusUpdates() {
        statusJob?.cancel()
        statusJob = null
        cancelRefreshTimer()
    }

    fun enableStatusObserver() {
        // The timer is scheduled first so periodic reloads run even when the documents flow fails
        // or never emits.
        statusJob = viewModelScope.launch {
            // Schedule refresh timer
            scheduleRefreshTimer()

            documentsSource.getDocuments().onSuccess {
                // Each emission of the documents flow triggers a full reload, and collection lasts
                // until statusJob is cancelled.
                it.collect {
                    refreshStatus()
                }
            }.onFailure {
                handleError(it as Exception)
            }
        }
    }

    /**
     * Observers get the latest screen state, starting with the empty state.
     */
    val status: LiveData<ScreenState> = statusChannel.asLiveData()

    fun continueClicked() {
        val status = currentStatus ?: return
        // While documents are still being submitted, continue only hands control back to the host,
        // with no analytics event and no agreement sent.
        if (status == FlowStatus.Submitting) {
            onContinue?.invoke()
            return
        }

        SdkCore.analyticsListener?.onEvent(AnalyticsEvent.ContinueClicked)
        val result = lastResult ?: return
        loading.value = true
        onContinue?.invoke()
        // NonCancellable keeps the agreement request running even if viewModelScope is cancelled
        // after onContinue; with no agreement request configured, nothing is sent.
        viewModelScope.launch(NonCancellable) {
            val agreementRequest = dependencies.agreementRequest ?: return@launch
            dependencies.sendAgreementUseCase.invoke(result.applicant, agreementRequest)
        }
    }

    fun onDocumentClicked(document: Document) {
        documentMutableData.value = Event(document)
    }

    /**
     * Known keys map to built-in links or the support event; any other value is parsed as a URI
     * and opened.
     */
    fun onTermsLinksClicked(type: String) {
        try {
            when (type) {
                "gtc" -> handleTermsLink(stringResolver.get("sns_tos_GTC_html"), stringResolver.get("sns_tos_GTC_url"))
                "pp" -> handleTermsLink(dependencies.agreementRequest?.html ?: stringResolver.get("sns_tos_PP_html"), stringResolver.get("sns_tos_PP_url"))
                "support" -> supportEvent.value = Event(Any())
                else -> uriMutableData.value = Event(Uri.parse(type))
            }
        } catch (e: Exception) {
            // Errors are both sent through the log use case, detached from the scope's
            // cancellation, and logged locally; the click itself ends with no other effect.
            viewModelScope.launch(NonCancellable) {
                dependencies.sendLogUseCase.run(SendLogUseCase.SendLogParams(LogType.Error, e, "An error when a user clicks on terms links..."))
            }
            Timber.e(e, "An error when a user clicks on terms links...")
        }
    }


    private fun handleTermsLink(
        html: CharSequence?,
        url: CharSequence?,
    ) {
        // Inline HTML wins over the direct URL; when both are null or empty, nothing happens.
        val htmlLink = html ?: ""
        val directLink = url ?: ""
        when {
            htmlLink.isNotEmpty() -> onTermsLink?.invoke(htmlLink.toString())
            directLink.isNotEmpty() -> uriMutableData.value = Event(Uri.parse(directLink.toString()))
        }
    }

    fun setOnSkip(value: (() -> Unit)?) {
        onSkip = value
    }

    fun setOnTermsLink(value: ((String) -> Unit)?) {
        onTermsLink = value
    }

    fun setOnContinue(value: (() -> Unit)?) {
        onContinue = value
    }

    companion object {
        /**
         * Two minutes, that is 120000 ms, used as both the first delay and the repeat period of
         * the refresh timer.
         */
        private val REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2)
    }
}
