/*
 * Exposes a field's validity, value and message, each possibly null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

interface AnswerValue {
    val isValid: Boolean?
    val value: String?
    val message: String?
}
