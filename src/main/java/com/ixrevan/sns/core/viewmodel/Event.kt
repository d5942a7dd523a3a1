package com.ixrevan.sns.core.viewmodel

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
internal open class Event<out T>(private val content: T) {

    private var handled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        // The first caller gets the content and later callers get null, so several observers
        // consume the content once.
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }
}
