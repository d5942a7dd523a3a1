/*
 * Base for screens that can end the SDK: it exposes document, URI and result streams that
 * BaseSupportFragment observes, and turns errors into a result or a finish hook. Subclasses post
 * documents and URIs through the protected accessors, while results come only from handleError.
 */
package com.ixrevan.sns.presentation.screen.support

import android.net.Uri
import androidx.lifecycle.LiveData
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.data.model.SdkResult
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.SettingsViewModel
import com.ixrevan.sns.core.viewmodel.SingleLiveEvent
import timber.log.Timber

internal abstract class BaseSupportViewModel(configRepository: ConfigRepository) : SettingsViewModel(configRepository) {

    // Called when the SDK is cancelled or closed; does nothing by default.
    open fun onFinished() {
    }

    private val documentData = SingleLiveEvent<Event<Document>>()
    protected val documentMutableData get() = documentData
    val documentLiveData: LiveData<Event<Document>> get() = documentData


    private val uriData = SingleLiveEvent<Event<Uri>>()
    protected val uriMutableData get() = uriData
    val uriLiveData: LiveData<Event<Uri>> get() = uriData

    private val resultData = SingleLiveEvent<Event<SdkResult>>()
    val resultLiveData: LiveData<Event<SdkResult>> get() = resultData

    override fun handleError(error: SdkError) {
        // The parent's handling runs first. Cancel and Close only call onFinished, Failure ends
        // the SDK with its inner error, and other errors get no extra handling here.
        super.handleError(error)
        when (error) {
            is SdkError.Cancel, is SdkError.Close -> onFinished()
            is SdkError.Failure -> completeSdk(SdkResult.Failure(error.error))
        }
    }

    private fun completeSdk(result: SdkResult) {
        Timber.d("Completion the SDK with result - $result")
        // Must run on the main thread; the fragment observing resultLiveData then calls
        // finishWithResult.
        resultData.value = Event(result)
    }

}
