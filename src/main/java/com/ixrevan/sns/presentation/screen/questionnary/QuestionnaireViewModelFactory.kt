/*
 * Supplies QuestionnaireViewModel with the SavedStateHandle made for the owner and its default
 * args, plus the API and repositories taken from the ServiceLocator.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesLoader

/**
 * Builds the QuestionnaireViewModel on the session's services; it backs no other type.
 */
internal class QuestionnaireViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val sdk: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The cast is unchecked because the same view model type is returned whatever modelClass asks
     * for. The local repository serves as the ConfigRepository and also feeds a new
     * CountriesLoader on each create.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        QuestionnaireViewModel(
            handle,
            sdk.api(QuestionnaireApi::class.java),
            sdk.localRepository,
            sdk.storage,
            CountriesLoader(sdk.localRepository, sdk.gson, sdk.flowName),
            sdk.remoteRepository,
        ) as T
}
