/*
 * Each call to create builds a fresh ApplicantDataService, ApplicantRepository and
 * UploadApplicantDataUseCase around the same ServiceLocator, while sharing its localRepository.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.domain.upload.UploadApplicantDataUseCase
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository

/**
 * Builds the applicant data step's view model around the session's services; the arguments
 * (the step's document) seed its SavedStateHandle.
 */
@Suppress("UNCHECKED_CAST")
internal class ApplicantDataViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val sdk: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The key and modelClass are not read, so every request gets this view model; the unchecked
     * cast holds only when ApplicantDataDocumentViewModel is the class asked for.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        ApplicantDataDocumentViewModel(
            handle,
            ApplicantDataService(sdk),
            ApplicantRepository(sdk),
            sdk.localRepository,
            UploadApplicantDataUseCase(sdk)
        ) as T
}
