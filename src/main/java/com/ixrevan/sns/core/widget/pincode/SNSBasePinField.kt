package com.ixrevan.sns.core.widget.pincode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.color.MaterialColors
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.widget.util.TextWatcherAdapter

/**
 * A code field drawn as a row of single-character slots; a subclass draws the slots. It takes at
 * most one character per slot, and tells [OnTextCompleteListener] when the last one is filled.
 */
open class SNSBasePinField(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    interface OnTextCompleteListener {
        /** True hides the keyboard. */
        fun onTextComplete(enteredText: String): Boolean
    }

    private var numberOfFields = 6
    private var singleFieldWidth = 0f
    private val lineThickness = CommonUtils.dpToPx(1).toFloat()
    private val highlightThickness = CommonUtils.dpToPx(2).toFloat()
    private val defaultDistanceInBetween = CommonUtils.dpToPx(8).toFloat()

    private val textPaint = Paint(paint).apply {
        color = currentTextColor
        textAlign = Paint.Align.CENTER
    }
    private val hintPaint = Paint(textPaint).apply { color = currentHintTextColor }
    private val fieldPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = lineThickness
        color = currentHintTextColor
    }
    private val fieldBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = MaterialColors.getColor(this@SNSBasePinField, R.attr.colorSurface, 0)
    }
    private val highlightPaint = Paint(fieldPaint).apply {
        strokeWidth = highlightThickness
        color = MaterialColors.getColor(this@SNSBasePinField, R.attr.colorPrimary, currentTextColor)
    }

    private var onTextCompleteListener: OnTextCompleteListener? = null

    init {
        // The slots are the field's only drawing: no box, and no selection handles.
        background = null
        isLongClickable = false
        filters = arrayOf(InputFilter.LengthFilter(numberOfFields))
        addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: return
                if (text.length == numberOfFields && onTextCompleteListener?.onTextComplete(text) == true) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(windowToken, 0)
                }
            }
        })
    }

    fun getNumberOfFields(): Int = numberOfFields

    fun setNumberOfFields(count: Int) {
        numberOfFields = count
        filters = arrayOf(InputFilter.LengthFilter(count))
        requestLayout()
        invalidate()
    }

    fun setOnTextCompleteListener(listener: OnTextCompleteListener?) {
        onTextCompleteListener = listener
    }

    /** Each slot is as wide as the field shared out; a wrap-content field is as tall as a slot. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize(CommonUtils.dpToPx(DEFAULT_FIELD_SIZE_DP) * numberOfFields, widthMeasureSpec)
        singleFieldWidth = width / numberOfFields.toFloat()
        setMeasuredDimension(width, resolveSize(singleFieldWidth.toInt(), heightMeasureSpec))
    }

    fun getSingleFieldWidth(): Float = singleFieldWidth

    /** -1 while no distance is set, and [getDefaultDistanceInBetween] applies. */
    fun getDistanceInBetween(): Float = -1f

    fun getDefaultDistanceInBetween(): Float = defaultDistanceInBetween

    fun getLineThickness(): Float = lineThickness

    fun getHighLightThickness(): Float = highlightThickness

    fun getTextPaint(): Paint = textPaint

    fun getHintPaint(): Paint = hintPaint

    fun getFieldPaint(): Paint = fieldPaint

    fun getFieldBgPaint(): Paint = fieldBgPaint

    fun getHighlightPaint(): Paint = highlightPaint

    fun getCharAt(index: Int): Char? = text?.getOrNull(index)

    /** The whole field shows focus once every slot is filled; until then only the next slot does. */
    fun isFieldFocused(): Boolean = hasFocus() && (text?.length ?: 0) >= numberOfFields

    /** The hint shows in the slots until the first character is typed. */
    fun shouldShowHint(): Boolean = text.isNullOrEmpty()

    fun shouldShowCursor(): Boolean = isCursorVisible

    fun drawCursor(canvas: Canvas?, x: Float, top: Float, bottom: Float, paint: Paint) {
        canvas?.drawLine(x, top, x, bottom, paint)
    }

    /** Highlights the slot that the next character goes to, while the field has focus. */
    fun onFieldDrawn(index: Int, textLength: Int?, highlight: () -> Unit) {
        if (hasFocus() && index == (textLength ?: 0)) highlight()
    }

    private companion object {
        const val DEFAULT_FIELD_SIZE_DP = 48
    }
}
