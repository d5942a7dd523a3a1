/*
 * Runs the 3D liveness step under Robolectric against the StubBackend server, feeding a fixed test
 * image through FaceCamera.show. The frame is built once from face.png as NV21 bytes. openLiveness
 * shows the LIVENESS document on a launched activity, and runUntil drives the main looper while
 * background work over the WebSocket goes on. The tests check the sequence of view states and what
 * the server stored, that an approved liveness ends the SDK with a failure, and that closing gives
 * Cancelled.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.ixrevan.sns.R
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.core.common.ImageConverter
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.SdkResult
import com.ixrevan.sns.core.domain.FrameProcessor
import com.ixrevan.sns.launchApp
import com.ixrevan.sns.screen
import com.ixrevan.sns.result
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import com.ixrevan.sns.prooface.camera.FaceCamera
import com.ixrevan.sns.prooface.presentation.SNSLiveness3dFaceViewModel.ViewState
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
internal class SNSLiveness3dFaceTest {

    @get:Rule
    val backend = StubBackend()

    private val state get() = backend.server.state

    /**
     * The face box reported with each frame; its left edge, 18, is checked again in the sent
     * metadata.
     */
    private val face = RectF(18f, 6f, 46f, 42f)

    // The test image as the camera gives it: NV21, a V and a U byte for each 2x2 block.
    private val frame: FrameProcessor.Frame by lazy {
        val bitmap = BitmapFactory.decodeStream(javaClass.classLoader!!.getResourceAsStream("face.png"))
        val (w, h) = bitmap.width to bitmap.height
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        // One luma byte per pixel plus half as many chroma bytes: for the 64x48 image, 3072 + 1536
        // = 4608 bytes.
        val nv21 = ByteArray(w * h * 3 / 2)
        pixels.forEachIndexed { i, c ->
            val (r, g, b) = Triple(c shr 16 and 255, c shr 8 and 255, c and 255)
            nv21[i] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte()
            // Chroma is written only at even rows and even columns, so once per 2x2 block.
            if (i / w % 2 == 0 && i % 2 == 0) {
                // The row pair and the column give the chroma index: with w = 64, the pixel at row
                // 2, column 4 (i = 132) writes to 3072 + 64 + 4 = 3140 and 3141.
                val uv = w * h + i / w / 2 * w + i % w
                nv21[uv] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).toByte()
                nv21[uv + 1] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).toByte()
            }
        }
        FrameProcessor.Frame(nv21, w, h, ImageFormat.NV21, 0)
    }

    private fun openLiveness(): SNSAppActivity = backend.launchApp().get().also {
        it.showDocument(Document(DocumentType.LIVENESS))
        // Runs the fragment transaction now, so that screen() returns the liveness fragment.
        it.supportFragmentManager.executePendingTransactions()
    }

    // The WebSocket keeps a call open, so this runs the main looper until [done] rather than settle().
    private fun runUntil(done: () -> Boolean) {
        val deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (!done()) {
            // Each pass advances the main looper 16 ms and sleeps 5 ms of real time, so the
            // socket's threads can deliver; after 10 s, check throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            check(System.nanoTime() < deadline) { "Timed out" }
            Thread.sleep(5)
        }
    }

    @Test
    fun framesGoToTheServerAsSegmentsAndItsAnswerEndsTheStep() {
        val activity = openLiveness()
        val states = mutableListOf<ViewState>()
        (activity.screen() as SNSLiveness3dFaceFragment).viewModel.viewState.observeForever { states += it }
        runUntil { states.isNotEmpty() }
        assertEquals(ViewState.Started(false), states[0])
        assertEquals("Look straight into the camera", activity.findViewById<TextView>(R.id.sns_liveness_status).text.toString())

        // The server takes two segments: after the first it asks for more (status YELLOW, naming the
        // segment whose image to keep), after the second it resets and answers.
        Thread.sleep(100) // the first capture is allowed 100 ms after start
        FaceCamera.show(frame, face)
        // The answer to the first segment adds the second state.
        runUntil { states.size == 2 }
        FaceCamera.show(frame, face)
        runUntil { activity.screen() is StatusFragment }
        assertEquals(4, states.size)
        // The blurred last image is an eighth of the frame's width: 64 / 8 = 8 pixels.
        assertEquals(frame.width / 8, (states[2] as ViewState.Completed).blurredLastImage!!.width)
        assertEquals("GREEN", (states[3] as ViewState.SessionResult).session?.answer)

        val doc = state.docs.getAsJsonObject("LIVENESS")
        assertTrue(doc["submitted"].asBoolean)
        val (imageId, metadata) = doc.getAsJsonObject("result").entrySet().first()
        // The image stored under the result's first id must equal, byte for byte, ImageConverter's
        // JPEG of the same frame.
        assertArrayEquals(ImageConverter.toJpeg(frame, 92).bytes, state.images[imageId])
        val sent = metadata.asJsonObject
        assertEquals(state.accessToken, sent["token"].asString)
        assertEquals(listOf(64, 48), listOf(sent["imageWidth"].asInt, sent["imageHeight"].asInt))
        // The face data arrives as a JSON string inside the metadata, so it is parsed a second
        // time.
        assertEquals(18f, JsonParser.parseString(sent["face"].asJsonObject["data"].asString).asJsonObject["left"].asFloat)
    }

    @Test
    fun aServerFailureEndsTheSdkWithAnError() {
        // An approved liveness is not taken again.
        state.docs.add("LIVENESS", JsonParser.parseString("""{"submitted":true,"review":{"reviewAnswer":"GREEN"}}"""))
        val activity = openLiveness()
        // Waits for the activity to finish before its SDK result is read.
        runUntil { activity.isFinishing }
        assertEquals("The liveness check is already approved", ((activity.result() as SdkResult.Failure).error)?.cause?.message)
    }

    @Test
    fun cancelEndsAsCancelled() {
        val activity = openLiveness()
        activity.findViewById<View>(R.id.sns_close_button).performClick()
        runUntil { activity.isFinishing }
        assertEquals(SdkResult.Cancelled, activity.result())
    }
}
