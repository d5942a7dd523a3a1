/*
 * Writes a field's answer into a questionnaire and restores it from one.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import com.ixrevan.sns.core.form.model.Questionnaire

interface AnswerBinder {

    fun applyTo(wip: Questionnaire): Questionnaire

    fun restore(wip: Questionnaire)

}
