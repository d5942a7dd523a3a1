/*
 * Builds a radio question from its item: a title with a required marker, an optional description,
 * and one radio button per option added to the group at construction. Each button's tag carries
 * the option value, which applyTo stores under the question's section and item id and restore
 * matches to re-check a button. Reading isValid checks that a required question has a checked
 * button, writes or clears the error text and sets the group's status icon.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.RadioButton
import androidx.core.view.children
import androidx.core.view.isGone
import com.google.android.material.radiobutton.MaterialRadioButton
import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireErrors
import com.ixrevan.sns.presentation.screen.questionnary.model.RadioQuestion
import kotlinx.android.extensions.LayoutContainer

internal class RadioQuestionField(
    private val question: RadioQuestion,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    private val onChange: (String) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder {

    private val views = RadioFieldViews(containerView)

    init {
        views.titleView?.let { label ->
            label.text = question.item.title?.let { markRequired(toSpanned(it, label.context), label.context, question.isRequired) }
            setOnLinkClickListener(label, onLinkClick)
        }

        views.descriptionView?.let { label ->
            label.text = question.item.description?.let { toSpanned(it, label.context) }
            setOnLinkClickListener(label, onLinkClick)
            label.isGone = question.item.description.isNullOrBlank()
        }

        question.item.options?.forEach {
            val button = MaterialRadioButton(containerView.context)
            // Fires on both check and uncheck, so switching options can call onChange twice, and
            // restore triggers it too.
            button.setOnCheckedChangeListener { _, _ ->
                onChange(question.item.id)
            }
            button.text = it.title
            button.tag = it.value
            views.radioGroup?.addView(button)
        }
    }

    override val isValid: Boolean
        get() {
            // Optional questions always pass; a required one fails when no child radio button is
            // checked.
            val noValue = question.item.required == true && views.radioGroup?.children?.filterIsInstance<RadioButton>()?.firstOrNull { it.isChecked } == null

            views.errorView?.text = if (noValue) {
                QuestionnaireErrors.validationMessage(question, containerView.context, "")
            } else {
                null
            }

            views.radioGroup?.let {
                StatusIcons.setIconState(it, if (noValue) IconState.REJECTED else IconState.INIT)
            }

            return !noValue
        }

    override val value: String
        get() = question.item.id

    override val message: String
        get() = question.section

    override fun applyTo(questionnaire: Questionnaire): Questionnaire {
        // Stores the tag of the first checked button, or null when none is checked or the group is
        // missing.
        return questionnaire.putItem(question.section, question.item.id, views.radioGroup?.children?.filterIsInstance<RadioButton>()?.filter { it.isChecked }?.mapNotNull { it.tag }?.firstOrNull())
    }

    override fun restore(questionnaire: Questionnaire) {
        val value = questionnaire.getValueAt(question.section, question.item.id)
        views.radioGroup?.children?.filterIsInstance<RadioButton>()?.forEach {
            // Tags that are not strings never match, and a null stored value leaves every button
            // unchecked.
            it.isChecked = (it.tag as? String) == value
        }
    }
}
