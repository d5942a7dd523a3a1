/*
 * Builds the RejectedViewModel for RejectedFragment, passing in the locator's localRepository as
 * its ConfigRepository.
 */
package com.ixrevan.sns.presentation.screen.rejected.ui

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator

internal class RejectedViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val sdkProvider: ServiceLocator,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Key, modelClass and handle are ignored: any requested class yields a RejectedViewModel,
        // cast unchecked to T.
        return RejectedViewModel(sdkProvider.localRepository) as T
    }

}
