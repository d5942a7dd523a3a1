/*
 * Shows an image that turns in 90° steps under a spring animation. `rotateLeft` and `rotateRight`
 * change the target in `accumulatedRotation`, and the spring moves `rotationProperty` toward it.
 * On each frame, `updateRotationAngle` rebuilds the image matrix, rotating about the drawable's
 * centre and scaling it to fit the view. A new drawable resets the target to 0, while
 * `setImageBitmapWithRotation` sets it to a given angle.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.ixrevan.sns.R.attr as AttrIds
import kotlin.math.abs

/**
 * Represents display images with rotation
 */
class SNSRotationImageView @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.rotationImageViewStyle
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Current rotation angle of the image in the view.
     */
    private var rotationAngle = 0f

    // This is the target angle in degrees and is never wrapped. For example, four right turns give
    // 360 and two left turns give -180.
    private var accumulatedRotation = 0f

    /**
     * Property for animating the rotation angle of the view.
     * The spring works with the angle multiplied by 1000.
     */
    private val rotationProperty =
        object : FloatPropertyCompat<SNSRotationImageView>("rotationDegree") {
            override fun getValue(view: SNSRotationImageView?): Float {
                return rotationAngle * 1000f
            }

            override fun setValue(view: SNSRotationImageView?, value: Float) {
                // The spring's value is converted back to degrees before it is applied.
                updateRotationAngle(value / 1000f)
            }
        }

    private lateinit var spring: SpringAnimation

    init {
        // The spring starts at 0, matching the initial `rotationAngle`.
        spring = SpringAnimation(this, rotationProperty, 0f)
        spring.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        spring.spring.stiffness = SpringForce.STIFFNESS_MEDIUM
        // The `MATRIX` scale type makes the view use the `imageMatrix` built in
        // `updateRotationAngle`.
        scaleType = ImageView.ScaleType.MATRIX
    }

    private fun addRotation(delta: Float) {
        accumulatedRotation += delta
        // `animateToFinalPosition` starts the spring if it is idle and retargets it if it is
        // running. Two right turns made mid-animation therefore head for 180.
        spring.animateToFinalPosition(accumulatedRotation * 1000f)
    }

    /**
     * Used to set/update rotation angle.
     */
    private fun updateRotationAngle(value: Float) {
        // Without a drawable the call is ignored, and `rotationAngle` keeps its old value.
        drawable?.let { drawable ->

            rotationAngle = value

            val w = drawable.intrinsicWidth.toFloat()
            val h = drawable.intrinsicHeight.toFloat()
            val rx = w / 2f
            val ry = h / 2f

            val matrix = Matrix()
            matrix.setRotate(value, rx, ry)

            // Scale uses the target angle, not the current one. Example: a 400x200 drawable in a
            // 300x600 view scales by 0.75 at 0° and by 1.5 at 90°, because the sides swap.
            val scale = if (abs(accumulatedRotation % 180) == 0f) {
                minOf(width / w, height / h)
            } else {
                minOf(width / h, height / w)
            }

            matrix.postScale(scale, scale, rx, ry)
            // This moves the drawable's centre to the view's centre.
            matrix.postTranslate(-(w - width) / 2f, -(h - height) / 2f)

            imageMatrix = matrix
        }
    }

    fun clearImage() {
        setImageResource(android.R.color.transparent)
    }

    fun rotateLeft() {
        addRotation(-90f)
    }

    fun getRotationDegrees(): Int {
        // The sum is truncated toward zero.
        return accumulatedRotation.toInt()
    }

    fun rotateRight() {
        addRotation(90f)
    }

    fun setImageBitmapWithRotation(bitmap: Bitmap?, rotation: Int) {
        // `ImageView.setImageBitmap` goes through the `setImageDrawable` override, which resets
        // the target to 0. The lines below then replace it with `rotation`.
        super.setImageBitmap(bitmap)

        accumulatedRotation = rotation.toFloat()
        spring.animateToFinalPosition(accumulatedRotation * 1000f)
        spring.start()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The super constructor sets android:src before the spring exists; there is nothing to
        // turn then.
        if (!::spring.isInitialized) return

        // Any new drawable starts unrotated, and the spring turns it from its current angle back
        // to 0.
        accumulatedRotation = 0f
        spring.animateToFinalPosition(0f)
        spring.start()
    }

    companion object
}
