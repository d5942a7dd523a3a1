/*
 * Draws a PIN entry field as a row of rounded square boxes, one for each character slot, on top of
 * the input handling in SNSBasePinField. The constructor reads a corner radius from theme
 * attributes. Each onDraw pass lays out every slot from the slot width and the view height. It
 * then paints the background, the border or highlight, the typed character, the hint and the
 * cursor, in that order.
 */
package com.ixrevan.sns.core.widget.pincode

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.R.style as DefStyles
import com.ixrevan.sns.R.styleable as Styleable
import com.ixrevan.sns.core.common.CommonUtils

class SNSSquarePinField(
  context: Context,
  attr: AttributeSet
) : SNSBasePinField(context, attr) {

  /**
   * Gap in pixels kept between the box edges and each end of the cursor, added to the highlight
   * thickness at the cursor step.
   */
  private val highlightInset = CommonUtils.dpToPx(5)

  /**
   * Used as both the x and y radius of every box corner. The setter redraws, so a new value shows
   * at once; the default 0 gives sharp corners.
   */
  internal var cornerRadius = 0f
    set(value) {
      field = value
      invalidate()
    }

  init {
    // Runs after the field initialisers, so the current cornerRadius of 0 is the fallback when no
    // style supplies the attribute.
    loadStyle(attr, AttrIds.squarePinFieldStyle, DefStyles.squarePinField)
  }

  private fun drawFieldBox(canvas: Canvas?, left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
    canvas?.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint)
  }

  private fun loadStyle(set: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
    val typedArray: TypedArray = context.theme.obtainStyledAttributes(set, Styleable.squarePinField, defStyleAttr, defStyleRes)
    // Values come first from the XML set, then from the theme's defStyleAttr, then from
    // defStyleRes; the finally block recycles the array even if reading fails.
    try {
      cornerRadius = typedArray.getDimension(Styleable.squarePinField_sns_cornerRadius, cornerRadius)
    } finally {
      typedArray.recycle()
    }
  }

  override fun onDraw(canvas: Canvas) {
    for (i in 0 until getNumberOfFields()) {
      val left = getSingleFieldWidth() * i
      // -1 marks an unset distance, so the default one is used
      val distanceInBetween = if (getDistanceInBetween() != -1.0f) getDistanceInBetween() else getDefaultDistanceInBetween()

      // Half the gap is trimmed from each side of the slot. For example, a slot width of 100 and a
      // gap of 20 give a box from 10 to 90 inside the slot.
      val cubeLeft = left + distanceInBetween / 2
      val cubeRight = left + getSingleFieldWidth() - distanceInBetween / 2
      // Box height equals box width and is centred vertically: a view height of 200 and a width of
      // 80 give top 60 and bottom 140.
      val cubeTop = (height / 2).toFloat() - (cubeRight - cubeLeft) / 2f
      val cubeBottom = (height / 2).toFloat() + (cubeRight - cubeLeft) / 2f

      val circleTopOffset = cubeTop + (cubeBottom - cubeTop) / 2
      val textLeft = cubeLeft + (cubeRight - cubeLeft) / 2
      // Baseline is the box centre plus the line thickness plus a quarter of the text size, which
      // pushes the glyph down to sit near the middle.
      val textTop = circleTopOffset + getLineThickness() + getTextPaint().textSize / 4

      val char = getCharAt(i)
      val emptyFieldPaint = getFieldBgPaint()

      // Background goes first so the border or highlight is painted over it.
      drawFieldBox(canvas, cubeLeft, cubeTop, cubeRight, cubeBottom, emptyFieldPaint)

      // Highlight needs both the field's own focus flag and real view focus; otherwise the plain
      // border is drawn.
      if (isFieldFocused() && hasFocus()) {
        drawFieldBox(canvas, cubeLeft, cubeTop, cubeRight, cubeBottom, getHighlightPaint())
      } else {
        drawFieldBox(canvas, cubeLeft, cubeTop, cubeRight, cubeBottom, getFieldPaint())
      }

      if (char != null) {
        canvas?.drawText(char.toString(), textLeft, textTop, getTextPaint())
      }

      // Hint shares the character's position and is drawn after it, so a slot with both shows them
      // overlapping.
      if (shouldShowHint()) {
        val hintChar = hint.getOrNull(i)
        if (hintChar != null) {
          canvas?.drawText(hintChar.toString(), textLeft, textTop, getHintPaint())
        }
      }

      // Cursor sits in the slot just after the last typed character; null text counts as length 0,
      // so it goes in the first slot.
      if (hasFocus() && i == (text?.length ?: 0) && shouldShowCursor()) {
        val inset = highlightInset + getHighLightThickness()
        drawCursor(canvas, textLeft, cubeTop + inset, cubeBottom - inset, getHighlightPaint())
      }

      // Passes the slot index, the possibly null text length, and a lambda that redraws the
      // highlight over this box; onFieldDrawn decides whether to run it.
      onFieldDrawn(i, text?.length) {
        drawFieldBox(canvas, cubeLeft, cubeTop, cubeRight, cubeBottom, getHighlightPaint())
      }
    }
  }
}
