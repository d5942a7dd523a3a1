package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.CommonUtils

/**
 * A text input layout with a country flag at the start of its box. The flag sits in an
 * [SNSFlagFrameLayout], which rounds it off.
 */
class SNSFlaggedInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    val flagView: ImageView = AppCompatImageView(getContext()).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    private val flagFrame = SNSFlagFrameLayout(getContext()).apply {
        addView(flagView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // The input layout moves its edit text into the box's frame; the flag joins it there, and
        // the text starts after the flag.
        if (child is EditText && flagFrame.parent == null) {
            val margin = CommonUtils.dpToPx(FLAG_MARGIN_DP)
            val lp = FrameLayout.LayoutParams(CommonUtils.dpToPx(FLAG_WIDTH_DP), CommonUtils.dpToPx(FLAG_HEIGHT_DP), Gravity.START or Gravity.CENTER_VERTICAL)
            lp.marginStart = margin
            (child.parent as? ViewGroup)?.addView(flagFrame, lp)
            child.setPaddingRelative(child.paddingStart + lp.width + margin, child.paddingTop, child.paddingEnd, child.paddingBottom)
        }
    }

    private companion object {
        const val FLAG_WIDTH_DP = 28
        const val FLAG_HEIGHT_DP = 20
        const val FLAG_MARGIN_DP = 12
    }
}
