package com.ixrevan.sns.presentation.screen.support

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KProperty

/**
 * Property delegate backed by an entry of a [SavedStateHandle], falling back to [defaultValue].
 */
internal class SavedStateProperty<T>(
    private val savedStateHandle: SavedStateHandle,
    private val key: String,
    private val defaultValue: T? = null) {

    /**
     * A stored null also yields defaultValue.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return savedStateHandle.get<T>(key) ?: defaultValue as T
    }

    /**
     * Writing null stores null, so the next read returns defaultValue again.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        savedStateHandle.set(key, value)
    }
}
