package com.ixrevan.sns.core.util

import android.content.res.TypedArray
import androidx.annotation.ColorInt

/**
 * Reads style attributes.
 */
internal object StyleUtils {

    /** The colour at [index], or [defValue] when the attribute is unset. */
    @ColorInt
    fun getColorCompat(typedArray: TypedArray, index: Int, @ColorInt defValue: Int): Int = typedArray.getColor(index, defValue)
}
