/*
 * Checks a form answer against at most one rule and turns the outcome into localized text:
 * getErrorMessage tests the required flag before delegating to isValid.
 */
package com.ixrevan.sns.core.form.model

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.getLocalizedString
import java.math.BigInteger
import java.util.regex.Pattern

/**
 * Checks form values against their validation rules. Its members keep the indentation they had as
 * top-level functions.
 */
object Validator {

// A missing or blank value passes every rule; required fields are checked in getErrorMessage.
fun isValid(rule: ValidationRule?, value: String?): Boolean {
    if (rule == null)
        return true
    if (value.isNullOrBlank())
        return true
    // Exhaustive over the sealed rules, so a new rule needs a branch here. Number rules use
    // BigInteger, so long digit strings cannot overflow, and non-integers count as zero: "abc"
    // fails MinValue(1) yet passes MaxValue(10).
    return when (rule) {
        is ValidationRule.LettersOnly -> value.isLettersOnly()
        is ValidationRule.MaxLength -> value.length <= rule.maxLength
        is ValidationRule.MinLength -> value.length >= rule.minLength
        is ValidationRule.Email -> Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}\$")
            .matcher(value)
            .matches()
        is ValidationRule.Phone -> PhoneNumberUtils.isGlobalPhoneNumber(value)
        is ValidationRule.Regex -> value.matches(Regex(rule.pattern))
        is ValidationRule.MinValue -> (value.toBigIntegerOrNull() ?: BigInteger.ZERO) >= BigInteger.valueOf(rule.minValue.toLong())
        is ValidationRule.MaxValue -> (value.toBigIntegerOrNull() ?: BigInteger.ZERO) <= BigInteger.valueOf(rule.maxValue.toLong())
        is ValidationRule.Decimal -> rule.rule.isValid(value.toDoubleOrNull())
        is ValidationRule.DigitsOnly -> TextUtils.isDigitsOnly(value)
    }
}

/**
 * Returns an empty string when there is no error. With required true, "  " yields the required
 * message, while without it blank text passes.
 */
fun getErrorMessage(rule: ValidationRule?, context: Context, value: String?, required: Boolean?): String {
    if (required == true && value.isNullOrBlank())
        return context.getLocalizedString(R.string.error_field_required).toString()
    if (!isValid(rule, value))
        return context.getLocalizedString(R.string.error_field_invalid).toString()
    return ""
}

/**
 * Letters and Unicode space separators pass, so "ab cd" is valid but "ab-cd" and text with tabs
 * are not.
 */
fun String.isLettersOnly(): Boolean {
    return this.all { it.isLetter() || Character.isSpaceChar(it) }
}
}
