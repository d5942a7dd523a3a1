package com.ixrevan.sns.presentation.screen.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.SettingsViewModel
import com.ixrevan.sns.core.viewmodel.SingleLiveEvent
import kotlinx.coroutines.launch

/**
 * Base of a document step's view model: the step's document (the "ARGS_DOCUMENT" argument), the
 * applicant and the config it loads, the step's progress flags, and [finish], which the step's
 * fragment (BaseViewModelFragment) hands to the host.
 */
internal abstract class BaseScreenViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val applicantDataService: ApplicantDataService,
    private val applicantRepository: ApplicantRepository,
    configRepository: ConfigRepository,
) : SettingsViewModel(configRepository) {

    private var applicant: Agreement? = null
    private var config: CountryConfig? = null

    private val loaded = MutableLiveData<Boolean>()
    private val submitting = MutableLiveData<Boolean>()
    private val submitted = MutableLiveData<Boolean>()

    private val finishData = SingleLiveEvent<Event<Document>>()
    /** The step is done; carries its document. */
    val finishEvent: LiveData<Event<Document>> get() = finishData

    fun selectedDocument(): Document = requireNotNull(savedStateHandle.get<Document>(ARGS_DOCUMENT))

    /** The applicant; only after [onDataLoaded] or [applyApplicantData]. */
    fun applicantData(): Agreement = checkNotNull(applicant)

    fun applyApplicantData(agreement: Agreement) {
        applicant = agreement
    }

    fun countryConfig(): CountryConfig? = config

    fun applicantId(): String? = applicant?.id

    fun applicantRepository(): ApplicantRepository = applicantRepository

    fun loading(): MutableLiveData<Boolean> = loading

    fun loaded(): MutableLiveData<Boolean> = loaded

    fun submitting(): MutableLiveData<Boolean> = submitting

    fun submitted(): MutableLiveData<Boolean> = submitted

    /** A failure of the step, for its screen to show. */
    fun errorData(): MutableLiveData<Event<Exception>> = errorEvent

    /**
     * Loads the applicant and the config, then calls [onDataLoaded]; refresh is true when they
     * were loaded before. A failure goes to [errorData].
     */
    fun initData() {
        viewModelScope.launch {
            val refresh = applicant != null
            loading.value = true
            val applicantResult = applicantRepository.execute(ApplicantRepository.ApplicantRequestOptions())
            val configResult = applicantDataService.execute(ApplicantDataService.Params())
            loading.value = false
            when {
                applicantResult is Result.Failure -> errorEvent.value = Event(applicantResult.exception)
                configResult is Result.Failure -> errorEvent.value = Event(configResult.exception)
                else -> {
                    applyApplicantData((applicantResult as Result.Success).data)
                    config = (configResult as Result.Success).data
                    onDataLoaded(refresh)
                }
            }
        }
    }

    /** The applicant and config are there. */
    abstract fun onDataLoaded(refresh: Boolean)

    /** Ends the step. */
    fun finish() {
        finishData.value = Event(selectedDocument())
    }

    companion object {
        const val ARGS_DOCUMENT = "ARGS_DOCUMENT"
    }
}
