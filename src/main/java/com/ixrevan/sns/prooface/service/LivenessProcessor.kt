package com.ixrevan.sns.prooface.service

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.ixrevan.sns.prooface.data.FaceSessionResult
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The liveness session's WebSocket (`ws/liveness` under the server's base URL, through the SDK's
 * OkHttpClient, so its auth and ping apply). Segments go out as text frames; the server's events
 * (`{"event", "session", "error"}`) come back to [callback] on the main thread. A broken
 * connection is opened again up to [MAX_RETRIES] times, then [Event.NetworkError] follows.
 */
internal class LivenessProcessor(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val gson: Gson,
) {

    interface Callback {
        fun onEvent(event: Event)
    }

    sealed class Event {
        /** A session (re)starts: its segment and key. */
        class Finished(val session: FaceSessionResult?) : Event()
        /** The answer. */
        class Action(val session: FaceSessionResult?) : Event()
        object Ignored : Event()
        class Failure(val exception: Throwable) : Event()
        object NetworkError : Event()
        /** The server takes no segments now. */
        object Idle : Event()
        class Status(val session: FaceSessionResult?) : Event()
        /** The server has all it needs; sending stops. */
        object Reset : Event()
    }

    private class Message(val event: String?, val session: FaceSessionResult?, val error: String?)

    var callback: Callback? = null

    var retryCount = 0

    @Volatile
    private var webSocket: WebSocket? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun connect() {
        val request = Request.Builder().url(baseUrl + PATH).build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) = onMain(webSocket) {
                callback?.onEvent(eventOf(text))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = onMain(webSocket) {
                if (retryCount < MAX_RETRIES) {
                    retryCount++
                    connect()
                } else {
                    this@LivenessProcessor.webSocket = null
                    callback?.onEvent(Event.NetworkError)
                }
            }
        })
    }

    fun send(message: String) {
        webSocket?.send(message)
    }

    fun disconnect() {
        webSocket?.close(1000, null)
        webSocket = null
    }

    private fun eventOf(text: String): Event = try {
        val message = gson.fromJson(text, Message::class.java)
        when (message.event) {
            "finished" -> Event.Finished(message.session)
            "action" -> Event.Action(message.session)
            "failure" -> Event.Failure(Exception(message.error))
            "idle" -> Event.Idle
            "status" -> Event.Status(message.session)
            "reset" -> Event.Reset
            else -> Event.Ignored
        }
    } catch (e: Exception) {
        Event.Failure(e)
    }

    // Runs on the main thread, and only for the current socket: one closed by disconnect() or
    // replaced by a retry says nothing more.
    private fun onMain(socket: WebSocket, block: () -> Unit) {
        mainHandler.post { if (socket === webSocket) block() }
    }

    private companion object {
        const val PATH = "ws/liveness"
        const val MAX_RETRIES = 3
    }
}
