/*
 * Delegates a nullable property to one SavedStateHandle key; a stored null or a missing entry
 * reads back as defaultValue, so setting null restores the default.
 */
package com.ixrevan.sns.presentation.screen.support

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KProperty

internal class NullableSavedStateProperty<T>(
    private val savedStateHandle: SavedStateHandle,
    private val key: String,
    private val defaultValue: T? = null) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return savedStateHandle.get<T?>(key) ?: defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        savedStateHandle.set(key, value)
    }
}
