/*
 * A `FrameLayout` whose foreground is an `SNSFlagFrameDrawable`, built from styled attributes: a
 * frame drawable, a fill colour and four paddings. The foreground covers the children, so a child
 * shows only through the content shape that the drawable cuts out. `setStroke` and `setFillColor`
 * forward to that drawable.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.R.style as DefStyles
import com.ixrevan.sns.R.styleable as Styleable
import com.ixrevan.sns.core.util.StyleUtils

/**
 * Frame layout foreground

Add the SNSFlagFrameLayout layout container to the layout XML file.
 */
open class SNSFlagFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.flagFrameLayoutStyle,
    defStyleRes: Int = DefStyles.flagFrameLayout
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // `defStyleRes` is not passed to the `FrameLayout` constructor, but here it supplies
        // attribute defaults behind the XML and the theme style.
        val a = context.obtainStyledAttributes(attrs, Styleable.SNSFlagFrameLayout, defStyleAttr, defStyleRes)

        // The value is -1 when the attribute is unset. The lookup below relies on a resource being
        // given here or by the default style.
        val foregroundRes = a.getResourceId(Styleable.SNSFlagFrameLayout_sns_foreground, -1)

        val foregroundDrawable = AppCompatResources.getDrawable(context, foregroundRes)

        // The fill defaults to black, and each padding defaults to 0, so unset paddings let the
        // content fill the whole bounds.
        val foregroundFillColor =
            StyleUtils.getColorCompat(a, Styleable.SNSFlagFrameLayout_sns_flagForegroundFillColor, Color.BLACK)
        val foregroundPaddingLeft =
            a.getDimension(Styleable.SNSFlagFrameLayout_sns_flagForegroundPaddingLeft, 0f)
        val foregroundPaddingRight =
            a.getDimension(Styleable.SNSFlagFrameLayout_sns_flagForegroundPaddingRight, 0f)
        val foregroundPaddingTop =
            a.getDimension(Styleable.SNSFlagFrameLayout_sns_flagForegroundPaddingTop, 0f)
        val foregroundPaddingBottom =
            a.getDimension(Styleable.SNSFlagFrameLayout_sns_flagForegroundPaddingBottom, 0f)

        // The drawable builds its bitmap once the view gives it bounds.
        foreground =
            SNSFlagFrameDrawable(
                foregroundDrawable,
                foregroundFillColor,
                foregroundPaddingLeft,
                foregroundPaddingRight,
                foregroundPaddingTop,
                foregroundPaddingBottom
            )

        // The typed array is recycled only after every value has been read.
        a.recycle()
    }

    /**
     * If the foreground has been replaced by another drawable type, this call does nothing.
     */
    fun setStroke(width: Int, color: Int) {
        (foreground as? SNSFlagFrameDrawable)?.setStroke(width, color)
    }

    /**
     * Like `setStroke`, this call does nothing unless the foreground is still an
     * `SNSFlagFrameDrawable`.
     */
    fun setFillColor(color: Int) {
        (foreground as? SNSFlagFrameDrawable)?.setFillColor(color)
    }
}
