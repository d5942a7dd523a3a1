/*
 * Pairs each logical operator with the symbol it is written as.
 */
package com.ixrevan.sns.core.form.model

private enum class LogicalOperator(val rawValue: String) {
    OR("||"),
    AND("&&")
}
