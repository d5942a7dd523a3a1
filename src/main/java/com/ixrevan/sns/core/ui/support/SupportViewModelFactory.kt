/*
 * Builds a new SupportViewModel on every create call, whatever model class is requested, using an
 * unchecked cast to T.
 */
package com.ixrevan.sns.core.ui.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class SupportViewModelFactory() : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SupportViewModel() as T
    }
}
