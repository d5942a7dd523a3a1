/*
 * The closed set of checks Validator applies; rules without parameters are singletons, and the
 * rest carry a limit or pattern.
 */
package com.ixrevan.sns.core.form.model

sealed class ValidationRule {
    object LettersOnly: ValidationRule()
    class MinLength(val minLength: Int): ValidationRule()
    class MaxLength(val maxLength: Int): ValidationRule()
    object Email: ValidationRule()
    object Phone: ValidationRule()
    class Regex(val pattern: String): ValidationRule()
    /**
     * Compared with the answer read as a whole number; unparsable text counts as zero.
     */
    class MinValue(val minValue: Int): ValidationRule()
    class MaxValue(val maxValue: Int): ValidationRule()
    class Decimal(val rule: DecimalRule): ValidationRule()
    object DigitsOnly: ValidationRule()
}
