package com.ixrevan.sns.core.form.model

/**
 * Bounds a number, both ends included. A missing value, or text that is not a number, fails.
 */
class DecimalRule(val minCount: Double, val maxCount: Double) {
    fun isValid(value: Double?): Boolean = value != null && value in minCount..maxCount
}
