/*
 * Maps the ServiceLocator onto the constructor of DocumentPickerViewModel. Each call creates new
 * service, repository and use case instances, while localRepository serves as the ConfigRepository
 * and gson and commonSettings are shared. The constructor's order differs from the base class's:
 * the handle comes third and the ConfigRepository seventh.
 */
package com.ixrevan.sns.presentation.screen.document.picker2

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.domain.upload.UploadDocumentImagesUseCase
import app.domain.upload.UploadDocumentVideoSelfieUseCase
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.SendLogUseCase

/**
 * Builds the DocumentPickerViewModel from the session's services; the fragment's arguments seed
 * its SavedStateHandle.
 */
internal class DocumentPickerViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val sdk: ServiceLocator,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The key and modelClass are not read, so the cast to T holds only when
     * DocumentPickerViewModel is the class asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        DocumentPickerViewModel(
            ApplicantDataService(sdk),
            ApplicantRepository(sdk),
            handle,
            UploadDocumentImagesUseCase(sdk),
            UploadDocumentVideoSelfieUseCase(sdk),
            SendLogUseCase(sdk),
            sdk.localRepository,
            sdk.gson,
            sdk.commonSettings,
        ) as T
}
