package com.ixrevan.sns.core.common

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import com.ixrevan.sns.core.domain.FrameProcessor
import java.io.ByteArrayOutputStream

/**
 * Encodes camera frames for the liveness segments.
 */
internal object ImageConverter {

    /**
     * The frame (NV21: the Y plane, then a V and a U byte for each 2x2 block) as a JPEG of the same
     * size. Decoded here rather than by YuvImage, whose encoder the JVM host lacks.
     */
    fun toJpeg(frame: FrameProcessor.Frame, quality: Int): FrameProcessor.EncodedFrame {
        val width = frame.width
        val data = frame.data
        val pixels = IntArray(width * frame.height) { i ->
            val chroma = width * frame.height + i / width / 2 * width + (i % width and 1.inv())
            val y = 1.164f * ((data[i].toInt() and 0xff) - 16)
            val v = (data[chroma].toInt() and 0xff) - 128
            val u = (data[chroma + 1].toInt() and 0xff) - 128
            Color.rgb(channel(y + 1.596f * v), channel(y - 0.813f * v - 0.391f * u), channel(y + 2.018f * u))
        }
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(pixels, width, frame.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out)
        return FrameProcessor.EncodedFrame(width, frame.height, out.toByteArray())
    }

    private fun channel(value: Float) = value.toInt().coerceIn(0, 255)
}

/**
 * This bitmap turned or mirrored as an EXIF orientation value says (2: mirrored left to right);
 * 1 and unknown values leave it as it is.
 */
internal fun Bitmap.applyOrientation(exif: Int): Bitmap {
    val matrix = Matrix()
    when (exif) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
        ExifInterface.ORIENTATION_TRANSPOSE -> matrix.apply { setRotate(90f); postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
        ExifInterface.ORIENTATION_TRANSVERSE -> matrix.apply { setRotate(-90f); postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
        else -> return this
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Blurs bitmaps, e.g. the last liveness image that the completion screen shows.
 */
internal object BlurUtils {

    /** A box blur of [radius] pixels, along the rows, then the columns; [recycle] frees [bitmap]. */
    fun blur(bitmap: Bitmap, radius: Int, recycle: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, 1, width, radius)
        boxBlur(pixels, height, width, width, 1, radius)
        val blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        blurred.setPixels(pixels, 0, width, 0, 0, width, height)
        if (recycle) bitmap.recycle()
        return blurred
    }

    // Each of the lines (length pixels, step apart) takes, per channel, the mean of the pixels
    // within radius along the line.
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int, radius: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = pixels[start + i * step]
            for (i in 0 until length) {
                val from = maxOf(0, i - radius)
                val to = minOf(length - 1, i + radius)
                var a = 0; var r = 0; var g = 0; var b = 0
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; r += c shr 16 and 0xff; g += c shr 8 and 0xff; b += c and 0xff
                }
                val n = to - from + 1
                pixels[start + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}
