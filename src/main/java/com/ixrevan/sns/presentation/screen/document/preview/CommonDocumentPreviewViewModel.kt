/*
 * Supplies the view model for the common document preview and adds no behaviour beyond
 * construction. Every dependency goes straight to BaseDocumentViewModel, with configRepository
 * moved ahead of the two upload use cases to fit that constructor's order. The init block logs and
 * calls initData once per instance.
 */
package com.ixrevan.sns.presentation.screen.document.preview

import androidx.lifecycle.SavedStateHandle
import com.google.gson.Gson
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.presentation.screen.document.picker.BaseDocumentViewModel
import app.domain.upload.UploadDocumentImagesUseCase
import app.domain.upload.UploadDocumentVideoSelfieUseCase
import timber.log.Timber

internal class CommonDocumentPreviewViewModel(
    applicantDataService: ApplicantDataService,
    applicantRepository: ApplicantRepository,
    savedStateHandle: SavedStateHandle,
    uploadDocumentImagesUseCase: UploadDocumentImagesUseCase,
    uploadDocumentVideoSelfieUseCase: UploadDocumentVideoSelfieUseCase,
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
    uploadDocumentVideoSelfieUseCase,
    sendLogUseCase,
    gson,
    commonSettings
) {

    init {
        Timber.i("Preview Common Document is created")
        // Kotlin runs the base class constructor before this block, so the inherited state exists
        // when initData is called.
        initData()
    }
}
