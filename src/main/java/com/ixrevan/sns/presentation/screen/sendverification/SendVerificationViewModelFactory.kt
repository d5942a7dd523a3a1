/*
 * Builds SendVerificationViewModel from the service locator. The local repository serves as the
 * ConfigRepository and also feeds CountriesLoader, together with gson and the flow name.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesLoader
import app.domain.upload.SendCodeRepository

internal class SendVerificationViewModelFactory(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {

    /**
     * key and handle are ignored, so nothing is restored from SavedStateHandle. The cast assumes
     * modelClass is SendVerificationViewModel, which the fragment's viewModels call requests.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        @Suppress("UNCHECKED_CAST")
        return SendVerificationViewModel(
            SendCodeRepository(serviceLocator),
            serviceLocator.localRepository,
            CountriesLoader(
                serviceLocator.localRepository,
                serviceLocator.gson,
                serviceLocator.flowName
            )
        ) as T
    }
}
