/*
 * Tests QuestionRules, which reads a rule from a questionnaire item's format string and validates
 * answers against it. Each format is tried with one passing and one failing value; a pass gives an
 * empty string and a fail gives the error_field_invalid text.
 */
package com.ixrevan.sns.core.form.model

import android.text.InputType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val invalid = context.getString(com.ixrevan.sns.R.string.error_field_invalid)

    /**
     * Only the format and the type vary between items; the other constructor arguments stay fixed.
     */
    private fun item(format: String?, type: String = "text") =
        QuestionnaireItem("q", "Q", null, type, false, format, null, null)

    @Test
    fun eachRuleKindAcceptsAndRejects() {
        // format to (a value that passes, a value that fails)
        mapOf(
            "lettersOnly" to ("Anna Maria" to "Anna1"),
            "digitsOnly" to ("0123" to "12a"),
            "email" to ("a.b@mail.co" to "a@b"),
            "phone" to ("+442079460958" to "call me"),
            "minLength=3" to ("abc" to "ab"),
            "maxLength=3" to ("abc" to "abcd"),
            "minValue=18" to ("18" to "17"),
            "maxValue=5" to ("5" to "6"),
            "decimal=0.5..10" to ("9.75" to "10.5"),
            "regex=[A-Z]{2}\\d" to ("AB1" to "ab1"),
        ).forEach { (format, values) ->
            assertEquals(format, "", QuestionRules.validate(item(format), context, values.first))
            // The format doubles as the assertion message, so a failure names the rule that broke.
            assertEquals(format, invalid, QuestionRules.validate(item(format), context, values.second))
        }
    }

    @Test
    fun unreadableFormatsGiveNoRule() {
        // Each must give no rule: null, blank, an unknown name, a bound that is no number, a range
        // without two dots, and a regex holding a second equals sign.
        listOf(null, " ", "unknown", "maxLength=many", "decimal=1-3", "regex=a=b").forEach {
            assertNull(it, QuestionRules.getRule(item(it)))
        }
        // With spaces around it the format still parses, and the bound comes back as the number 5.
        assertEquals(5, (RuleParser.run { item(" maxValue=5 ").parseRule() } as ValidationRule.MaxValue).maxValue)
    }

    @Test
    fun inputTypeFollowsTheRule() {
        // A numeric rule asks for a number keyboard; with no format, the textArea type asks for
        // multi-line text.
        assertEquals(InputType.TYPE_CLASS_NUMBER, QuestionRules.getInputType(item("maxValue=5")))
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, QuestionRules.getInputType(item(null, "textArea")))
    }
}
