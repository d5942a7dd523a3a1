package com.ixrevan.sns.core.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Starts capture activities for a result through the activity's [registry], each under its
 * request key. Requests are registered first; the owner's lifecycle (added as an observer before
 * it is started) then ties them to the registry, so a result also reaches a recreated screen.
 */
internal class PickerLifecycleObserver(private val registry: ActivityResultRegistry) : DefaultLifecycleObserver {

    /** [intentProducer] makes the activity's Intent from the launch extras; [onResult] gets its result data, null when cancelled. */
    class Request(
        val requestKey: String,
        val intentProducer: (Bundle) -> Intent,
        val onResult: (Intent?) -> Unit,
    )

    private val requests = mutableMapOf<String, Request>()
    private val launchers = mutableMapOf<String, ActivityResultLauncher<Intent>>()

    fun register(request: Request) {
        requests[request.requestKey] = request
    }

    override fun onCreate(owner: LifecycleOwner) {
        requests.values.forEach { request ->
            launchers[request.requestKey] =
                registry.register(request.requestKey, owner, ActivityResultContracts.StartActivityForResult()) {
                    request.onResult(if (it.resultCode == Activity.RESULT_OK) it.data else null)
                }
        }
    }

    fun launch(requestKey: String, extras: Bundle) {
        launchers.getValue(requestKey).launch(requests.getValue(requestKey).intentProducer(extras))
    }

    /** Launches with the extras of [intent], as the capture activities' createIntent make them. */
    fun launch(requestKey: String, intent: Intent) = launch(requestKey, intent.extras ?: Bundle())
}
