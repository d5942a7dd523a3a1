package com.ixrevan.sns.presentation.screen.questionnary.fields

/**
 * Answer state of one questionnaire field. Every result may be null.
 */
interface AnswerValue {
    fun isValid(): Boolean?
    fun getValue(): String?
    fun getMessage(): String?
}
