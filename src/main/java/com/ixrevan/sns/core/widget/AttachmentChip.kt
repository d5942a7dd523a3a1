/*
 * Chip whose start and end icons map to the chip icon and close icon; setting either also toggles
 * its visibility, and the end icon's click goes to the close-icon listener.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.google.android.material.chip.Chip
import com.ixrevan.sns.R

/**
 * An attached file: its name between a start icon and an end (remove) icon.
 */
internal class AttachmentChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.chipStyle
) : Chip(context, attrs, defStyleAttr) {

    var startIcon: Drawable?
        get() = chipIcon
        set(value) {
            chipIcon = value
            // Null hides the icon slot; any drawable shows it again.
            isChipIconVisible = value != null
        }

    var endIcon: Drawable?
        get() = closeIcon
        set(value) {
            closeIcon = value
            isCloseIconVisible = value != null
        }

    fun setEndIconClickListener(listener: View.OnClickListener?) {
        setOnCloseIconClickListener(listener)
    }
}
