/*
 * Base for clickable text spans that keep the default link drawing but never show an underline.
 */
package com.ixrevan.sns.core.ui.span

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class NoUnderlineClickableSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

}
