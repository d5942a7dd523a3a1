/*
 * Tests Validator directly on edge cases: text that is no number, blank or null values, no rule at
 * all, and which message getErrorMessage picks.
 */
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

    // Each rule kind is checked through QuestionRulesTest, as the questionnaire reads it.
    @Test
    fun textThatIsNoNumberFailsADecimalRuleButCountsAsZeroForMinValue() {
        // The decimal rule rejects text it cannot read as a number, while MinValue(0) lets the
        // same text pass.
        assertFalse(Validator.isValid(ValidationRule.Decimal(DecimalRule(0.0, 1.0)), "abc"))
        assertTrue(Validator.isValid(ValidationRule.MinValue(0), "abc"))
    }

    @Test
    fun blankAndMissingValuesPassEveryRule() {
        // A single space counts as blank, so it passes even a minimum length of 3.
        assertTrue(Validator.isValid(ValidationRule.MinLength(3), " "))
        assertTrue(Validator.isValid(ValidationRule.Email, null))
        assertTrue(Validator.isValid(null, "anything"))
    }

    @Test
    fun errorMessages() {
        val required = context.getString(com.ixrevan.sns.R.string.error_field_required)
        val invalid = context.getString(com.ixrevan.sns.R.string.error_field_invalid)
        // The last argument marks the answer as required: a blank value gets the required text
        // only when it is true, and a non-blank invalid value gets the invalid text.
        assertEquals(required, Validator.getErrorMessage(ValidationRule.Email, context, " ", true))
        assertEquals(invalid, Validator.getErrorMessage(ValidationRule.Email, context, "x@", true))
        assertEquals("", Validator.getErrorMessage(ValidationRule.Email, context, " ", false))
        // A valid value gives the empty string, not null.
        assertEquals("", Validator.getErrorMessage(ValidationRule.Email, context, "x@y.org", true))
        // A required question never answered is missing.
        assertEquals(required, Validator.getErrorMessage(null, context, null, true))
    }
}
