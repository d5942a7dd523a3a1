package com.ixrevan.sns.presentation.screen.questionnary

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.domain.CountriesData
import com.ixrevan.sns.core.domain.CountriesLoader
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.QuestionnaireResponse
import com.ixrevan.sns.core.form.model.QuestionnaireSubmitModel
import com.ixrevan.sns.core.form.model.ensurePath
import com.ixrevan.sns.core.services.repository.remote.RemoteRepository
import com.ixrevan.sns.core.viewmodel.BaseViewModel
import com.ixrevan.sns.core.viewmodel.Event
import kotlinx.coroutines.launch

/**
 * Loads the applicant's questionnaire with the answers to start from (the draft of this screen,
 * else the answers stored on the server), uploads the files of its file fields, and submits the
 * answers.
 */
internal class QuestionnaireViewModel(
    private val handle: SavedStateHandle,
    private val api: QuestionnaireApi,
    private val configRepository: ConfigRepository,
    private val sdkInfo: SdkInfoProvider,
    private val countriesLoader: CountriesLoader,
    private val remoteRepository: RemoteRepository,
) : BaseViewModel() {

    /** What the screen builds its fields from; the config and the countries serve the country and phone fields. */
    class Form(val definition: QuestionnaireResponse, val config: CountryConfig, val countries: CountriesData, val answers: Questionnaire)

    val form = MutableLiveData<Form>()

    /** The answers as the fields last held them; kept while the screen is re-created. */
    var draft: Questionnaire?
        get() = handle[KEY_DRAFT]
        set(value) = handle.set(KEY_DRAFT, value)

    /** The item id of the file field that waits for a picked file. */
    var pendingFileField: String?
        get() = handle[KEY_FILE_FIELD]
        set(value) = handle.set(KEY_FILE_FIELD, value)

    /** A file uploaded for the file field with the item id. */
    val attached = MutableLiveData<Event<Pair<String, RemoteIdDoc>>>()

    init {
        viewModelScope.launch {
            run {
                val config = configRepository.getConfig(null)
                val applicantId = sdkInfo.getApplicantId()
                val definition = api.getDefinition(applicantId)
                val answers = draft
                    ?: api.getAnswers(applicantId).questionnaires?.firstOrNull { it.id == definition.id }
                    ?: Questionnaire(definition.id, null)
                definition.sections?.forEach { answers.ensurePath(it.id) }
                form.value = Form(definition, config, countriesLoader.load().getOrThrow(), answers)
            }
        }
    }

    /** Sends the answers; successEvent tells the screen that they are kept. */
    fun submit(answers: Questionnaire) {
        draft = answers
        viewModelScope.launch {
            run {
                val applicantId = sdkInfo.getApplicantId()
                api.submit(applicantId, QuestionnaireSubmitModel(applicantId, listOf(answers)))
                successEvent.value = Event(answers)
            }
        }
    }

    /** Uploads a picked file as one of the questionnaire step, for the field that asked for it. */
    fun attach(picked: DocumentResult) {
        val itemId = pendingFileField ?: return
        viewModelScope.launch {
            run {
                val country = form.value?.config?.selectedCountry.orEmpty()
                val doc = remoteRepository.uploadIdDoc(sdkInfo.getApplicantId(), country, picked.file, picked.type, documentDef = DocumentType.QUESTIONNAIRE)
                attached.value = Event(itemId to doc)
            }
        }
    }

    // Shows the progress while the call runs; a failure goes to errorEvent.
    private suspend fun run(call: suspend () -> Unit) {
        loading.value = true
        try {
            call()
        } catch (e: Exception) {
            errorEvent.value = Event(e)
        } finally {
            loading.value = false
        }
    }

    private companion object {
        const val KEY_DRAFT = "draft"
        const val KEY_FILE_FIELD = "fileField"
    }
}
