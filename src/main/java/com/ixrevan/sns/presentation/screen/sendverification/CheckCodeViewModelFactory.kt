/*
 * Builds a CheckCodeViewModel from the locator's local repository plus new check-code and
 * send-code repositories built on the same locator. The key, the requested class and the
 * SavedStateHandle are ignored, so every request returns this one type, cast unchecked to T.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.domain.upload.CheckCodeRepository
import app.domain.upload.SendCodeRepository
import com.ixrevan.sns.core.ServiceLocator

internal class CheckCodeViewModelFactory(
  owner: SavedStateRegistryOwner,
  private val container: ServiceLocator,
  defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

  override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
    return CheckCodeViewModel(container.localRepository, CheckCodeRepository(container), SendCodeRepository(container)) as T

  }
}
