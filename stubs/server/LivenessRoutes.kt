/*
 * Stand-in for the verification backend: the liveness WebSocket (not the real service's liveness
 * check). It opens the segments with the module's own cipher rules, keeps each segment's image and
 * metadata as an image of the LIVENESS document, and answers with the events the SDK expects.
 */
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrevan.sns.prooface.service.SegmentCipher
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** The segments a session needs before its answer. */
private const val SEGMENTS_NEEDED = 2

fun livenessRoutes(state: StubState) = listOf(
    Route("GET", "ws/liveness") { MockResponse().withWebSocketUpgrade(LivenessSession(state)) },
)

/**
 * One session: on open it sends its segment number and key (`finished`). Each segment must open
 * and hold metadata with the session's token and a face, and a JPEG. Until SEGMENTS_NEEDED have
 * come it answers `status` YELLOW, naming the segment whose image the SDK keeps; then `reset` and
 * `action` GREEN, and the LIVENESS document is submitted and approved. Anything else: `failure`.
 * An approved liveness is not taken again.
 */
private class LivenessSession(private val state: StubState) : WebSocketListener() {

    private val segment = 1
    private val sessionKey = ByteArray(16).also { SecureRandom().nextBytes(it) }
    private var received = 0

    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (state.docs.getAsJsonObject("LIVENESS")?.getAsJsonObject("review")?.get("reviewAnswer")?.asString == "GREEN") {
            return webSocket.sendEvent("failure", error = "The liveness check is already approved")
        }
        webSocket.sendEvent("finished", session {
            addProperty("segment", segment)
            addProperty("key", Base64.getEncoder().encodeToString(sessionKey))
            addProperty("skipCalibration", true)
        })
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // Segments still on the way after the answer change nothing.
        if (received == SEGMENTS_NEEDED) return
        try {
            keep(open(JsonParser.parseString(text).asJsonObject))
        } catch (e: Exception) {
            return webSocket.sendEvent("failure", error = "Bad segment: $e")
        }
        if (++received < SEGMENTS_NEEDED) {
            webSocket.sendEvent("status", session {
                addProperty("answer", "YELLOW")
                addProperty("segment", segment)
            })
        } else {
            val doc = state.docs.getAsJsonObject("LIVENESS")!!
            doc.addProperty("submitted", true)
            doc.add("review", JsonObject().apply { addProperty("reviewAnswer", "GREEN") })
            webSocket.sendEvent("reset")
            webSocket.sendEvent("action", session { addProperty("answer", "GREEN") })
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(code, null)
    }

    // `{"type":"segment","payload":b64}`: the sealed [len][metadata][len][JPEG], each part under the
    // inner cipher, all under keys that the session key seeds.
    private fun open(message: JsonObject): Pair<JsonObject, ByteArray> {
        require(message["type"].asString == "segment") { "Not a segment" }
        val key = SegmentCipher.generateKey(ByteBuffer.wrap(sessionKey).getLong(0))
        val keySeed = ByteBuffer.wrap(key).getLong(0)
        val buffer = ByteBuffer.wrap(unseal(Base64.getDecoder().decode(message["payload"].asString), key))
        val (metadata, image) = List(2) {
            val part = ByteArray(buffer.getInt()).also { buffer.get(it) }
            SegmentCipher.encrypt(part, 0, part.size, key[0], keySeed)
        }
        val json = JsonParser.parseString(String(metadata, Charsets.UTF_8)).asJsonObject
        require(json["token"].asString == state.accessToken) { "Wrong token" }
        require(json.getAsJsonObject("face")["data"].asString.isNotEmpty()) { "No face" }
        requireNotNull(ImageIO.read(ByteArrayInputStream(image))) { "Not an image" }
        return json to image
    }

    // The outer seal: AES-GCM under the segment key's first 16 bytes, the session key as associated
    // data, the 12-byte IV in front.
    private fun unseal(sealed: ByteArray, key: ByteArray): ByteArray = Cipher.getInstance("AES/GCM/NoPadding").run {
        init(Cipher.DECRYPT_MODE, SecretKeySpec(key, 0, 16, "AES"), GCMParameterSpec(128, sealed, 0, 12))
        updateAAD(sessionKey)
        doFinal(sealed, 12, sealed.size - 12)
    }

    // As an upload: the image is stored and listed in the document's result with its metadata.
    private fun keep(part: Pair<JsonObject, ByteArray>) {
        val doc = state.docs.getAsJsonObject("LIVENESS") ?: JsonObject().also { state.docs.add("LIVENESS", it) }
        val imageId = "img-${state.images.size + 1}"
        state.images[imageId] = part.second
        (doc.getAsJsonObject("result") ?: JsonObject().also { doc.add("result", it) }).add(imageId, part.first)
    }

    private fun session(fill: JsonObject.() -> Unit) = JsonObject().apply(fill)

    private fun WebSocket.sendEvent(event: String, session: JsonObject? = null, error: String? = null) {
        send(JsonObject().apply {
            addProperty("event", event)
            session?.let { add("session", it) }
            error?.let { addProperty("error", it) }
        }.toString())
    }
}
