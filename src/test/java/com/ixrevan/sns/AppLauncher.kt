package com.ixrevan.sns

import android.os.Looper
import android.widget.TextView
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts SNSAppActivity as a host app starts the SDK: with a session at this backend's server and
 * [token]; returns once the start has settled.
 */
internal fun StubBackend.launchApp(token: String = server.state.accessToken): ActivityController<SNSAppActivity> {
    val intent = SNSAppActivity.newIntent(RuntimeEnvironment.getApplication(), SNSSession(server.url, token))
    return Robolectric.buildActivity(SNSAppActivity::class.java, intent).setup().also { settle() }
}

/** The screen that the host shows. */
internal fun SNSAppActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_container)

internal fun SNSAppActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** What the SDK ended with. */
@Suppress("DEPRECATION")
internal fun SNSAppActivity.result() = shadowOf(this).resultIntent.getSerializableExtra(SNSAppActivity.EXTRA_RESULT)

/**
 * Runs the main looper (its clock a frame at a time, so layouts and animations happen) until no
 * request to the server is in flight or queued and nothing is left to run.
 */
internal fun settle(timeout: Duration = Duration.ofSeconds(30)) {
    val looper = shadowOf(Looper.getMainLooper())
    val deadline = System.nanoTime() + timeout.toNanos()
    var quietRounds = 0
    // A reply reaches the looper just after its call ends, so quiet must last a few rounds.
    while (quietRounds < 3) {
        looper.idleFor(Duration.ofMillis(16))
        val calls = ServiceLocator.current?.httpClient?.dispatcher?.let { it.runningCallsCount() + it.queuedCallsCount() } ?: 0
        quietRounds = if (calls == 0 && looper.isIdle) quietRounds + 1 else 0
        check(System.nanoTime() < deadline) { "Still busy after $timeout" }
        Thread.sleep(5)
    }
}
