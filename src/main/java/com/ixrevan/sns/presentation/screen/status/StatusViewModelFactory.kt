/*
 * Builds the ApplicantStatusViewModel for the status screen from the service locator and casts it
 * to T, ignoring the requested key and class. Every create call makes new repository,
 * documents-source, data-service and use-case instances. The string repository, local repository,
 * required docs and gson are taken straight from the locator.
 */
package com.ixrevan.sns.presentation.screen.status

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.domain.upload.DocumentsSource
import app.domain.upload.UploadRepository
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase

@Suppress("UNCHECKED_CAST")
internal class StatusViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val dependencies: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The cast is unchecked. Asking for any other model class fails only where the result is
        // used.
        return ApplicantStatusViewModel(
            stringResolver = dependencies.stringRepository,
            configRepository = dependencies.localRepository,
            applicantRepository = UploadRepository(dependencies),
            documentsSource = DocumentsSource(dependencies),
            applicantDataService = ApplicantDataService(dependencies),
            dependencies = ScreenDependencies(
                sendLogUseCase = SendLogUseCase(dependencies),
                sendAgreementUseCase = SendAgreementUseCase(dependencies),
                agreementRequest = dependencies.requiredDocs
            ),
            gson = dependencies.gson
        ) as T
    }

}
