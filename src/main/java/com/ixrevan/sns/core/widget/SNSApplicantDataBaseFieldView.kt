package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.ixrevan.sns.R

/**
 * The applicant data fields' base: inflates the layout that the style's `sns_layout` names (a
 * label and an input layout with the id `inputLayout`).
 */
open class SNSApplicantDataBaseFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FormFieldView(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SNSApplicantDataFieldView, defStyleAttr, defStyleRes)
        val layout = a.getResourceId(R.styleable.SNSApplicantDataFieldView_sns_layout, R.layout.sns_view_applicant_data_field)
        a.recycle()
        LayoutInflater.from(context).inflate(layout, this, true)
        inputLayout = findViewById(R.id.inputLayout)
    }
}
