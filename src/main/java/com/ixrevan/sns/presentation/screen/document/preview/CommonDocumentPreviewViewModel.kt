package com.ixrevan.sns.presentation.screen.document.preview

import androidx.lifecycle.SavedStateHandle
import com.google.gson.Gson
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.storage.local.config.ConfigRepository
import com.ixrevan.sns.presentation.screen.document.picker.BaseDocumentViewModel
import app.domain.upload.UploadDocumentImagesUseCase

/**
 * Adds nothing to BaseDocumentViewModel except starting the load on creation. Its inputs come from
 * the SavedStateHandle.
 */
internal class CommonDocumentPreviewViewModel(
    applicantDataService: ApplicantDataService,
    applicantRepository: ApplicantRepository,
    savedStateHandle: SavedStateHandle,
    uploadDocumentImagesUseCase: UploadDocumentImagesUseCase,
    sendLogUseCase: SendLogUseCase,
    configRepository: ConfigRepository,
    gson: Gson,
    commonSettings: CommonSettings
) : BaseDocumentViewModel(
    applicantDataService,
    applicantRepository,
    savedStateHandle,
    configRepository,
    uploadDocumentImagesUseCase,
    sendLogUseCase,
    gson,
    commonSettings
) {

    init {
        o.a.a.g("Preview Common Document is created")
        // Runs once per view model instance, so a configuration change that keeps the view model
        // does not reload.
        load()
    }
}
