package com.ixrevan.sns.core.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 *
 * This LiveData only calls the observer if there's an explicit call to setValue().
 *
 *
 * Note that only one observer is going to be notified of changes.
 */
internal class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by setValue and cleared by the first delivery, so each value reaches one observer once
     * and is not replayed on resubscription.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            dispatchPending(observer, it)
        }
    }

    private fun dispatchPending(observer: Observer<in T>, value: T) {
        // Atomic swap lets only one wrapped observer win a given value; the rest skip it.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(value)
        }
    }

    override fun setValue(t: T?) {
        // Raised before dispatch so the wrappers see it while super.setValue notifies them.
        pending.set(true)
        super.setValue(t)
    }
}
