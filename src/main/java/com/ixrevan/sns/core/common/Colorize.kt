package com.ixrevan.sns.core.common

import android.view.View
import android.widget.TextView
import com.google.android.material.color.MaterialColors
import com.ixrevan.sns.R

/** A title in the theme's error colour while [highlighted] (a warning stands), else in its primary text colour. */
internal fun View.colorize(highlighted: Boolean) {
    if (this !is TextView) return
    setTextColor(MaterialColors.getColor(this, if (highlighted) R.attr.colorError else android.R.attr.textColorPrimary))
}
