/*
 * Stand-in for a device: the front camera and its face-frame processor (the JVM host has no
 * camera). It hands on the frames it is given, as they are: a test or a tester gives a frame (NV21)
 * and where the face is in it to FaceCamera.show; the liveness screen that has opened the camera
 * takes it; processFrame passes it on as processed, uncropped, with the face where it was given.
 */
package com.ixrevan.sns.prooface.camera

import android.graphics.RectF
import com.ixrevan.sns.core.domain.FrameProcessor

internal class FaceCamera : FrameProcessor {

    // No camera to switch on or off: the frames come through show().
    override fun start() {}

    override fun stop() {}

    override fun processFrame(
        rect: RectF,
        width: Int,
        height: Int,
        format: Int,
        rotation: Int,
        bytes: ByteArray,
        block: (FrameProcessor.FrameResult) -> Unit
    ) {
        val frame = FrameProcessor.Frame(bytes, width, height, format, rotation)
        block(FrameProcessor.FrameResult.Processed(frame, FrameProcessor.FrameSize(width, height), rect))
    }

    companion object {
        private var viewer: ((FrameProcessor.Frame, RectF) -> Unit)? = null

        /** The screen takes the camera's frames until [close]. */
        fun open(onFrame: (FrameProcessor.Frame, RectF) -> Unit) {
            viewer = onFrame
        }

        fun close() {
            viewer = null
        }

        /** What the camera sees: a frame and where the face is in it. */
        fun show(frame: FrameProcessor.Frame, face: RectF) {
            viewer?.invoke(frame, face)
        }
    }
}
