/*
 * Adds a minimalisticUi flag for screens. It reads false until the settings load in a coroutine
 * launched from init. A null repository, missing settings, or a missing or non-Boolean value keeps
 * it false.
 */
package com.ixrevan.sns.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import kotlinx.coroutines.launch

internal abstract class SettingsViewModel(
    private val settingsSource: ConfigRepository?
) : BaseViewModel() {

    private val _minimalisticUi = MutableLiveData(false)

    internal val minimalisticUi: LiveData<Boolean>
        get() = _minimalisticUi

    init {
        viewModelScope.launch {
            val minimalisticUi: Boolean
            if (settingsSource == null) {
                minimalisticUi = false
            } else {
                val settings = settingsSource.loadSettings()
                // "minimalisticUi" has no '/', so getNested skips its loop and reads the top-level
                // key: {"minimalisticUi": true} gives true, {"minimalisticUi": "yes"} gives false.
                minimalisticUi = settings
                    ?.getNested("minimalisticUi")
                    ?.takeIf { it is Boolean } as? Boolean?
                    ?: false
            }
            // This runs in viewModelScope, whose main-thread dispatcher allows a direct value
            // assignment.
            _minimalisticUi.value = minimalisticUi
        }
    }

    // Walks a '/'-separated key path through nested maps; null if an intermediate value is not a map
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.getNested(path: String): Any? {
        val keys = path.split('/')
        var map = this
        // For "a/b", keys is ["a", "b"], so the loop only descends into "a" and the final key "b"
        // is read after it.
        for (i in 0 until keys.size - 1) {
            val key = keys[i]
            // Because of type erasure this only checks for some Map, not for its key or value
            // types.
            if (map[key] as? Map<String, Any?> != null)
                map = map[key] as Map<String, Any?>
            else return null
        }
        return map[keys.last()]
    }
}
