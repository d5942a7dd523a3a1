package com.ixrevan.sns

import android.app.Activity
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import stubs.server.StubServer

/**
 * A JUnit rule: runs the stub server (stubs/server) for each test and makes ServiceLocators
 * against it, as the SDK's start does.
 */
internal class StubBackend : ExternalResource() {

    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer().start()
    }

    override fun after() = server.shutdown()

    fun locator(token: String = server.state.accessToken, url: String = server.url): ServiceLocator =
        ServiceLocator.getOrCreate(Robolectric.buildActivity(Activity::class.java).get(), SNSSession(url, token))

    /** A locator that has loaded the config, and so knows the applicant, as after the start. */
    fun startedLocator(): ServiceLocator = locator().also { runBlocking { it.localRepository.getConfig(null) } }
}
