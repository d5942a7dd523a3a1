/*
 * Gives view models one shared loading flag and three one-shot event streams: success, error and
 * support. Each stream is a single object that can be reached under several names. Subclasses post
 * to these streams and screens observe them. Each event wraps its payload in an Event, so the
 * payload is handed out only once.
 */
package com.ixrevan.sns.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.data.model.SdkError
import timber.log.Timber

internal abstract class BaseViewModel : ViewModel() {

    /**
     * Mutable fields, used by these names by subclasses and screens; the getters below are older
     * names for the same fields.
     */
    val loading = MutableLiveData<Boolean>()
    val successEvent = SingleLiveEvent<Event<Any?>>()
    internal val successEvent2 : LiveData<Event<Any?>>
        get() = successEvent


    val errorEvent = SingleLiveEvent<Event<Exception>>()
    internal val errorEvent2 : LiveData<Event<Exception>>
        get() = errorEvent

    val supportEvent = SingleLiveEvent<Event<Any?>>()

    internal val loading2 : LiveData<Boolean>
        get() = loading

    internal val supportEvent2: SingleLiveEvent<Event<Any?>>
        get() = supportEvent

    protected val successEventExposed: SingleLiveEvent<Event<Any?>>
        get() = successEvent

    protected val loadingExposed: MutableLiveData<Boolean>
        get() = loading

    protected val errorEventExposed: SingleLiveEvent<Event<Exception>>
        get() = errorEvent

    /**
     * The default only logs the error, and subclasses override it to react.
     */
    open fun handleError(error: SdkError) {
        Timber.d("Handle error: $error")
    }

    fun onUserClick(target: String) {
        Timber.d("An user has clicked on $target")
        // Only "support" posts an event, carrying an empty Any() payload as a bare signal; other
        // targets are just logged.
        when (target) {
            "support" -> supportEvent.value = Event(Any())
        }
    }
}
