/*
 * Draws a flag frame from a cached bitmap. The content drawable is fitted inside the padded
 * bounds, keeping its aspect ratio. Everything outside the content's shape is painted with
 * `fillColor`, and the stroke layer goes on top. `updateBitmap` rebuilds the bitmap whenever the
 * bounds, fill colour or stroke change, and `draw` only copies it. Nothing appears until bounds of
 * positive size have been set.
 */
package com.ixrevan.sns.core.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import com.ixrevan.sns.R.id as ResourceIds
import kotlin.math.max

class SNSFlagFrameDrawable(
    frame: Drawable?,
    private var fillColor: Int,
    private val paddingLeft: Float,
    private val paddingRight: Float,
    private val paddingTop: Float,
    private val paddingBottom: Float
) : Drawable() {

    private var cachedBitmap: Bitmap? = null

    private val strokeDrawable: Drawable?

    private val contentDrawable: Drawable?

    init {
        // A `LayerDrawable` frame supplies its `flagStroke` and `flagContent` layers. Any other
        // frame is used whole as the content, with no stroke.
        val layer = frame as? LayerDrawable

        strokeDrawable = layer?.findDrawableByLayerId(ResourceIds.flagStroke)
        contentDrawable = layer?.findDrawableByLayerId(ResourceIds.flagContent) ?: frame
    }

    private fun updateBitmap() {

        val left = bounds.left.toFloat()
        val right = bounds.right.toFloat()
        val top = bounds.top.toFloat()
        val bottom = bounds.bottom.toFloat()

        contentDrawable?.let { contentDrawable ->

            val w = max(0f, right - left - paddingLeft - paddingRight)
            val h = max(0f, bottom - top - paddingTop - paddingBottom)

            // Example with bounds of 100x60, no padding and a 40x20 content: ratio is 2.5 and
            // ratioHeight is 3. Width is the limit, so the content fits at 100x50 and is offset 5
            // down. `max(1, …)` avoids dividing by zero.
            val ratio = w / max(1, contentDrawable.intrinsicWidth).toFloat()
            val ratioHeight = h / max(1, contentDrawable.intrinsicHeight).toFloat()

            val (fitWidth, fitHeight) = if (ratioHeight > ratio) {
                Pair(w, w * contentDrawable.intrinsicHeight / max(1, contentDrawable.intrinsicWidth).toFloat())
            } else {
                Pair(contentDrawable.intrinsicWidth * h / max(1, contentDrawable.intrinsicHeight).toFloat(), h)
            }

            // This centres the fitted content in the padded area.
            val x = left + (w - fitWidth) / 2f + paddingLeft
            val y = top + (h - fitHeight) / 2f + paddingTop

            contentDrawable.setBounds(x.toInt(), y.toInt(), (x + fitWidth).toInt(), (y + fitHeight).toInt())
            if (strokeDrawable != null) {
                // The stroke gets the content's bounds, so it outlines the fitted shape.
                strokeDrawable.bounds = contentDrawable.bounds
            }
        }

        // `Bitmap.createBitmap` rejects a zero width or height. Empty bounds therefore keep the
        // previous bitmap.
        if (right - left > 0 && bottom - top > 0) {

            cachedBitmap?.let {
                if (!it.isRecycled) {
                    // The old bitmap is freed before it is replaced.
                    it.recycle()
                }
            }

            val bitmap = Bitmap.createBitmap(
                (right - left).toInt(),
                (bottom - top).toInt(),
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            contentDrawable?.draw(canvas)
            // `SRC_OUT` keeps the fill only where the canvas is still transparent. The content's
            // opaque pixels become a transparent hole, and the area around them is filled.
            canvas.drawColor(fillColor, PorterDuff.Mode.SRC_OUT)
            // The stroke is drawn after the cut, so it is not erased.
            strokeDrawable?.draw(canvas)

            cachedBitmap = bitmap
        }
    }

    fun setFillColor(fillColor: Int) {
        this.fillColor = fillColor
        updateBitmap()
        invalidateSelf()
    }

    fun setStroke(width: Int, color: Int) {
        (strokeDrawable as? GradientDrawable)?.setStroke(width, color)
        updateBitmap()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // If no bitmap has been built yet, nothing is drawn.
        cachedBitmap?.let { bm ->
            canvas.drawBitmap(bm, bounds.left.toFloat(), bounds.top.toFloat(), null)
        }
    }

    /**
     * Alpha is not stored; this call only requests a redraw.
     */
    override fun setAlpha(alpha: Int) {
        invalidateSelf()
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        updateBitmap()
    }

    /**
     * The colour filter is not applied; this call only requests a redraw.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        // The cut-out hole is transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT
    }
}
