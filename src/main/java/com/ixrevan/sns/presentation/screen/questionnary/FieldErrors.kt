package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Context
import com.ixrevan.sns.core.form.model.QuestionRules

// The error of a field's answer, under each name a controller calls it by: the required check,
// then the item's rule (QuestionRules). "" means no error.

internal object ItemErrors {
    fun messageFor(field: QuestionField, context: Context, value: String?): String =
        QuestionRules.validate(field.item, context, value, field.isRequired)
}

internal object QuestionnaireErrors {
    fun validationMessage(field: QuestionField, context: Context, value: String?): String =
        QuestionRules.validate(field.item, context, value, field.isRequired)
}

internal fun QuestionField.validationError(context: Context, value: String?): String =
    QuestionRules.validate(item, context, value, isRequired)

internal fun validateDropdown(field: QuestionField, context: Context, value: String?): String =
    QuestionRules.validate(field.item, context, value, field.isRequired)
