package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R

/**
 * A labelled form field: a vertical layout whose subclass inflates a label ([R.id.label]) and a
 * text input layout, and sets [inputLayout] to it.
 */
abstract class FormFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = VERTICAL
    }

    var inputLayout: TextInputLayout? = null
        protected set

    val editText: EditText?
        get() = inputLayout?.editText

    val tvLabel: TextView?
        get() = findViewById(R.id.label)

    open fun getLabel(): CharSequence = tvLabel?.text ?: ""

    open fun setLabel(value: CharSequence) {
        tvLabel?.text = value
    }

    /** The field's text; setting it replaces what is typed. */
    var value: String?
        get() = editText?.text?.toString()
        set(value) {
            editText?.setText(value)
        }
}
