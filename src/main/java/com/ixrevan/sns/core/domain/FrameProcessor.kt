/*
 * Declares the contract for a frame processor with a start/stop lifecycle and a processFrame call.
 * processFrame receives raw image bytes, their size, format, rotation and a region, and hands its
 * outcome to a callback as one FrameResult. The nested classes carry frame data and sizes between
 * the caller and that callback.
 */
package com.ixrevan.sns.core.domain

import android.graphics.RectF

internal interface FrameProcessor {

    class FrameSize(
        val width: Int,
        val height: Int
    )

    class Frame(
        val data: ByteArray,
        val width: Int,
        val height: Int,
        val format: Int,
        val rotation: Int
    )

    /**
     * Each outcome still carries its Frame; only Cropped and Processed add a region, Processed
     * adds a crop size, and Failed adds the exception.
     */
    sealed class FrameResult(val frame: Frame) {
        class Skipped(frame: Frame) : FrameResult(frame)
        class Dropped(frame: Frame) : FrameResult(frame)
        class Cropped(frame: Frame, val rect: RectF) : FrameResult(frame)
        class Processed(frame: Frame, val crop: FrameSize, val rect: RectF) : FrameResult(frame)
        class Failed(frame: Frame, val error: Exception) : FrameResult(frame)
    }

    class EncodedFrame(
        val width: Int,
        val height: Int,
        val bytes: ByteArray
    )

    fun start()
    fun stop()
    /**
     * The result arrives through block rather than a return value.
     */
    fun processFrame(
        rect: RectF,
        width: Int,
        height: Int,
        format: Int,
        rotation: Int,
        bytes: ByteArray,
        block: (FrameResult) -> Unit
    )

}
