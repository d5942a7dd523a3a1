/*
 * Extends the date field so that a time picker opens after a date is picked, and the text is
 * written only once the time is chosen.
 */
package com.ixrevan.sns.core.widget

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import com.ixrevan.sns.R
import java.util.Calendar

/**
 * A date field that asks for the time of day after the date.
 */
class SNSDateTimeInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.textInputStyle
) : SNSDateInputLayout(context, attrs, defStyleAttr) {

    init {
        // A date-and-time format replaces the parent's date-only one, so parsing and writing
        // include the time.
        setDateFormatter(java.text.DateFormat.getDateTimeInstance())
    }

    override fun onDatePicked(calendar: Calendar) {
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            // Dismissing the time dialog skips this, leaving the text unchanged.
            super.onDatePicked(calendar)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show()
    }
}
