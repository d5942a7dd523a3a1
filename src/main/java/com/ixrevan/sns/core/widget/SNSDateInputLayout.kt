package com.ixrevan.sns.core.widget

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar

/**
 * A text input layout whose text is a date: it cannot be typed; a click or focus opens a date
 * picker, which writes the date in the formatter's format.
 */
open class SNSDateInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    private var formatter: DateFormat = DateFormat.getDateInstance()

    fun setDateFormatter(formatter: DateFormat) {
        this.formatter = formatter
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is EditText) {
            child.keyListener = null
            child.setOnClickListener { showPicker() }
            child.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showPicker() }
        }
    }

    /** The picker starts at the field's date, or today when the text is not a date. */
    private fun showPicker() {
        val calendar = Calendar.getInstance()
        try {
            editText?.text?.toString()?.takeIf { it.isNotBlank() }?.let { formatter.parse(it) }?.let { calendar.time = it }
        } catch (e: ParseException) {
            // Not a date in this format: today it is.
        }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onDatePicked(calendar)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    protected open fun onDatePicked(calendar: Calendar) {
        editText?.setText(formatter.format(calendar.time))
    }
}
