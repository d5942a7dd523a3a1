/*
 * Builds CommonDocumentPreviewViewModel instances from a ServiceLocator. Because it extends
 * AbstractSavedStateViewModelFactory, the handle passed to create starts out with the fragment's
 * arguments, including the stored Document. Each create call makes new use case and service
 * objects from the same locator.
 */
package com.ixrevan.sns.presentation.screen.document.preview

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

internal class CommonDocumentPreviewViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val sdk: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * key and modelClass are ignored, so any requested class gets a
     * CommonDocumentPreviewViewModel, and the unchecked cast only holds when T is that class or
     * one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = CommonDocumentPreviewViewModel(
        ApplicantDataService(sdk),
        ApplicantRepository(sdk),
        handle,
        UploadDocumentImagesUseCase(sdk),
        UploadDocumentVideoSelfieUseCase(sdk),
        SendLogUseCase(sdk),
        sdk.localRepository,
        sdk.gson,
        sdk.commonSettings
    ) as T
}
