package com.ixrevan.sns.core.form.model

import android.content.Context
import android.text.InputType

/**
 * The validation rule of a questionnaire item, read from its [QuestionnaireItem.format].
 *
 * The format holds one rule. A rule without a parameter is its name alone; a rule with one is
 * `name=parameter`, split by [parse], so the parameter cannot itself hold "=":
 * - `lettersOnly`, `digitsOnly`, `email`, `phone`
 * - `minLength=N`, `maxLength=N` (characters), `minValue=N`, `maxValue=N` (integers)
 * - `decimal=MIN..MAX` (a number within both bounds, e.g. `decimal=0.5..10`)
 * - `regex=PATTERN` (the whole value matches PATTERN)
 *
 * A missing, blank or unknown format, or a parameter that is not a number, gives no rule.
 */
internal object QuestionRules {

    fun getRule(item: QuestionnaireItem): ValidationRule? {
        val format = item.format?.trim().takeUnless { it.isNullOrEmpty() } ?: return null
        when (format) {
            "lettersOnly" -> return ValidationRule.LettersOnly
            "digitsOnly" -> return ValidationRule.DigitsOnly
            "email" -> return ValidationRule.Email
            "phone" -> return ValidationRule.Phone
        }
        val (name, parameter) = parse(format, "=") ?: return null
        return when (name) {
            "minLength" -> parameter.toIntOrNull()?.let { ValidationRule.MinLength(it) }
            "maxLength" -> parameter.toIntOrNull()?.let { ValidationRule.MaxLength(it) }
            "minValue" -> parameter.toIntOrNull()?.let { ValidationRule.MinValue(it) }
            "maxValue" -> parameter.toIntOrNull()?.let { ValidationRule.MaxValue(it) }
            "decimal" -> parse(parameter, "..")?.let { (min, max) ->
                val low = min.toDoubleOrNull() ?: return null
                val high = max.toDoubleOrNull() ?: return null
                ValidationRule.Decimal(DecimalRule(low, high))
            }
            "regex" -> ValidationRule.Regex(parameter)
            else -> null
        }
    }

    /** The keyboard for the item's rule; a text area takes several lines. */
    fun getInputType(item: QuestionnaireItem): Int = when (getRule(item)) {
        is ValidationRule.DigitsOnly, is ValidationRule.MinValue, is ValidationRule.MaxValue -> InputType.TYPE_CLASS_NUMBER
        is ValidationRule.Decimal -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        is ValidationRule.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        is ValidationRule.Phone -> InputType.TYPE_CLASS_PHONE
        else -> if (item.type == FieldType.textArea.name) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE else InputType.TYPE_CLASS_TEXT
    }

    /** The error to show for [value], or "" when there is none. */
    fun validate(item: QuestionnaireItem, context: Context, value: String?, required: Boolean? = item.required): String =
        Validator.getErrorMessage(getRule(item), context, value, required)
}

/**
 * Reads an item's rule, as [QuestionRules.getRule] does.
 */
internal object RuleParser {
    fun QuestionnaireItem.parseRule(): ValidationRule? = QuestionRules.getRule(this)
}
