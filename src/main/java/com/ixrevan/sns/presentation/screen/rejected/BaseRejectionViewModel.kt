/*
 * Wraps the rejection reason that each subclass supplies in an Event when postRejection is called;
 * BaseRejectionFragment observes getStateData and passes the error on.
 */
package com.ixrevan.sns.presentation.screen.rejected

import androidx.lifecycle.LiveData
import com.ixrevan.sns.core.data.model.SdkError
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.core.viewmodel.SingleLiveEvent
import com.ixrevan.sns.presentation.screen.support.BaseSupportViewModel

internal abstract class BaseRejectionViewModel(configRepository: ConfigRepository) : BaseSupportViewModel(configRepository) {

    abstract val rejectionReason: SdkError

    private val stateData = SingleLiveEvent<Event<SdkError>>()

    fun postRejection() {
        // rejectionReason is read at call time, and assigning value requires the main thread.
        stateData.value = Event(rejectionReason)
    }

    fun getStateData(): LiveData<Event<SdkError>> = stateData

}
