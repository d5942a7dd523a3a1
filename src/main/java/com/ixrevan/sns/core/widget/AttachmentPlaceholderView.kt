package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.ixrevan.sns.R

/**
 * The "attach a file" action of a file field: a text button with a start icon.
 */
internal class AttachmentPlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.borderlessButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    var startIcon: Drawable?
        get() = icon
        set(value) {
            icon = value
        }
}
