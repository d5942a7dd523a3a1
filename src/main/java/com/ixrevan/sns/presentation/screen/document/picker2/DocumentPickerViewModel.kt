/*
 * Replaces the base capture step's start with a selection of country and id-document type. After
 * the first load, the view model emits a SelectorRequest. The selection then starts the base flow
 * for a copy of the document that carries the selected type and country: capture, preview, upload,
 * the question about a back side, and the NFC reading. A selection that fails or is cancelled ends
 * the step.
 */
package com.ixrevan.sns.presentation.screen.document.picker2

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import app.domain.upload.UploadDocumentImagesUseCase
import app.domain.upload.UploadDocumentVideoSelfieUseCase
import com.google.gson.Gson
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.toDocumentType
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.SingleLiveEvent
import com.ixrevan.sns.presentation.screen.document.picker.BaseDocumentViewModel

/**
 * The capture step of a document whose country and id-document type the applicant selects first;
 * the pictures are then taken of the selected type.
 */
internal class DocumentPickerViewModel(
    applicantDataService: ApplicantDataService,
    applicantRepository: ApplicantRepository,
    savedStateHandle: SavedStateHandle,
    uploadDocumentImagesUseCase: UploadDocumentImagesUseCase,
    uploadDocumentVideoSelfieUseCase: UploadDocumentVideoSelfieUseCase,
    sendLogUseCase: SendLogUseCase,
    configRepository: ConfigRepository,
    gson: Gson,
    commonSettings: CommonSettings,
) : BaseDocumentViewModel(
    applicantDataService,
    applicantRepository,
    savedStateHandle,
    configRepository,
    uploadDocumentImagesUseCase,
    uploadDocumentVideoSelfieUseCase,
    sendLogUseCase,
    gson,
    commonSettings,
) {

    /** The selector's preset: the document's country, when it has one. */
    data class SelectorRequest(val country: String?, val idDocType: String?)

    /**
     * Each request is wrapped in an Event, so that it is handled once.
     */
    private val selectorRequest = SingleLiveEvent<Event<SelectorRequest>>()
    val pickerEvents: LiveData<Event<SelectorRequest>> get() = selectorRequest

    init {
        initData()
    }

    override fun onDataLoaded(refresh: Boolean) {
        // Because super is not called, the base class does not capture the front side here. A null
        // idDocType leaves the type open in the selector.
        if (!refresh) selectorRequest.value = Event(SelectorRequest(selectedDocument().country, null))
    }

    fun onDocumentSelected(country: String, idDocType: String) {
        // The copy keeps the other fields of the document. The upload then pairs
        // selectedDocument() with the selected country, and launchDirectly carries over to the
        // back side and to retakes through lastRequest.
        capture(selectedDocument().copy(type = idDocType.toDocumentType(), country = country), IdentitySide.Front, launchDirectly = true)
    }

    /** No selection: the step ends. */
    fun onSelectionFailed(cancelled: Boolean) {
        // The flag cancelled is not read, so a cancel and a failure both end the step the same
        // way.
        finish()
    }
}
