/*
 * Builds a phone-number form field. The constructor inflates a layout chosen by a style attribute
 * and finds the inner text input layout. It limits the edit text to phone characters through
 * PhoneInputFilter and clears any shown error as soon as the text changes. The label is read and
 * written through tvLabel, and phoneInputLayout exposes the inner layout as an
 * SNSFlaggedInputLayout.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.R.style as DefStyles
import com.ixrevan.sns.R.layout as Layouts
import com.ixrevan.sns.R.id as ResourceIds
import com.ixrevan.sns.R.styleable as Styleable

internal class SNSPhoneInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.phoneInputLayoutStyle,
    defStyleRes: Int = DefStyles.phoneInputLayout,
) : FormFieldView(context, attrs, defStyleAttr) {

    init {
        // Values resolve from the XML attrs first, then the defStyleAttr theme attribute, then
        // defStyleRes; a must stay open until the layout id below has been read.
        val a = context.obtainStyledAttributes(
            attrs,
            Styleable.phoneInputLayout,
            defStyleAttr,
            defStyleRes
        )
        // Uses the flagged field layout when sns_layout is not set; attaching to this makes the
        // inflated views children, so the findViewById below can reach them.
        LayoutInflater.from(context).inflate(
            a.getResourceId(Styleable.phoneInputLayout_sns_layout, Layouts.sns_view_applicant_data_flagged_field),
            this,
            true
        )
        a.recycle()
        // Must come after inflation, because before it the inner layout does not exist in this
        // view.
        inputLayout = findViewById(ResourceIds.inputLayout)

        editText?.inputType = InputType.TYPE_CLASS_PHONE
        // Assigning filters replaces any already set on the edit text, so this is the only filter
        // applied here.
        editText?.filters = arrayOf(PhoneInputFilter())

        inputLayout?.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                // Any edit, including one trimmed by the filter, hides the current error.
                override fun afterTextChanged(s: Editable?) {
                    inputLayout?.error = null
                    inputLayout?.isErrorEnabled = false
                }
            },
        )
    }

    /**
     * Falls back to empty text when there is no label view.
     */
    override fun getLabel(): CharSequence = tvLabel?.text ?: ""

    override fun setLabel(value: CharSequence) {
        tvLabel?.text = value
    }

    /**
     * The cast needs the inflated inputLayout to be an SNSFlaggedInputLayout.
     */
    val phoneInputLayout: SNSFlaggedInputLayout
        get() = inputLayout as SNSFlaggedInputLayout

    // Keeps only digits and '+' from the typed text
    internal class PhoneInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int,
        ): CharSequence {
            val sb = StringBuilder()
            // Example: a paste of "+1 (555) 010" is inserted as "+1555010"; text with no digit and
            // no '+' gives an empty result, so nothing is inserted.
            for (i in source.indices) {
                val c = source[i]
                if (Character.isDigit(c) || c == '+') {
                    sb.append(c)
                }
            }
            // A non-null result always replaces the source text, and any spans it carried are
            // dropped.
            return sb
        }
    }


}
