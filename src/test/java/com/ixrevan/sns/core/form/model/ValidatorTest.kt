package com.ixrevan.sns.core.form.model

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ValidatorTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun check(rule: ValidationRule, valid: String, invalid: String) {
        assertTrue("$valid should pass", Validator.isValid(rule, valid))
        assertFalse("$invalid should fail", Validator.isValid(rule, invalid))
    }

    @Test
    fun eachRuleKind() {
        check(ValidationRule.LettersOnly, "Anna Maria", "Anna-Maria")
        check(ValidationRule.MinLength(3), "abc", "ab")
        check(ValidationRule.MaxLength(3), "abc", "abcd")
        check(ValidationRule.Email, "a.b@mail.com", "a.b@mail")
        check(ValidationRule.Phone, "+4412345678", "12ab!")
        check(ValidationRule.Regex("[A-Z]{2}\\d"), "AB1", "ab1")
        check(ValidationRule.MinValue(5), "5", "4")
        check(ValidationRule.MaxValue(5), "5", "6")
        check(ValidationRule.Decimal(DecimalRule(1.5, 2.5)), "2.5", "2.6")
        check(ValidationRule.DigitsOnly, "0123", "12a")
        // Text that is not a number fails a decimal rule but counts as zero for MinValue.
        assertFalse(Validator.isValid(ValidationRule.Decimal(DecimalRule(0.0, 1.0)), "abc"))
        assertTrue(Validator.isValid(ValidationRule.MinValue(0), "abc"))
    }

    @Test
    fun blankAndMissingValuesPassEveryRule() {
        assertTrue(Validator.isValid(ValidationRule.MinLength(3), " "))
        assertTrue(Validator.isValid(ValidationRule.Email, null))
        assertTrue(Validator.isValid(null, "anything"))
    }

    @Test
    fun errorMessages() {
        val required = context.getString(com.ixrevan.sns.R.string.error_field_required)
        val invalid = context.getString(com.ixrevan.sns.R.string.error_field_invalid)
        assertEquals(required, Validator.getErrorMessage(ValidationRule.Email, context, " ", true))
        assertEquals(invalid, Validator.getErrorMessage(ValidationRule.Email, context, "x@", true))
        assertEquals("", Validator.getErrorMessage(ValidationRule.Email, context, " ", false))
        assertEquals("", Validator.getErrorMessage(ValidationRule.Email, context, "x@y.org", true))
        // A null value is not reported as missing.
        assertEquals("", Validator.getErrorMessage(null, context, null, true))
    }
}
