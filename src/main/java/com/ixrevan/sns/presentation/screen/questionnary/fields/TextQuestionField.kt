/*
 * Binds a free-text question to its input layout: a title with a required marker, an optional
 * description, a placeholder hint, and a watcher that reports each edit through onChange with the
 * item id. isValid asks QuestionnaireErrors for a message and shows it, applyTo saves the raw text
 * under the question's section and item id, and restore writes the saved text back.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isGone
import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireErrors
import com.ixrevan.sns.presentation.screen.questionnary.model.TextQuestion
import kotlinx.android.extensions.LayoutContainer

internal class TextQuestionField(
    val question: TextQuestion,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onChange: (String) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder {

    private val views = HintInputHolder(containerView)

    init {
        views.title?.let { label ->
            label.text = question.item.title?.let { markRequired(toSpanned(it, label.context), label.context, question.isRequired) }
            setOnLinkClickListener(label, onLinkClick)
        }

        views.description?.let { label ->
            label.text = question.item.description?.let { toSpanned(it, label.context) }
            setOnLinkClickListener(label, onLinkClick)
            label.isGone = question.item.description.isNullOrBlank()
        }

        views.input?.editText?.hint = question.item.placeholder
        // Also fires on restore's setText, so restoring a value reports a change.
        views.input?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onChange(question.item.id)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override val isValid: Boolean
        get() {
            val text = views.input?.editText?.text
            // The message is shown for every question, whether or not it is required.
            views.input?.error = QuestionnaireErrors.validationMessage(question, containerView.context, text?.toString())

            // Only a required question with a non-empty message fails; for an optional one any
            // shown message does not block validity, and the icon stays INIT.
            val noValue = question.item.required == true && views.input?.error?.isNotEmpty() == true

            views.input?.let {
                StatusIcons.setIconState(it, if (noValue) IconState.REJECTED else IconState.INIT)
            }

            return !noValue
        }

    override val value: String
        get() = question.item.id

    override val message: String
        get() = question.section

    override fun applyTo(questionnaire: Questionnaire): Questionnaire {
        // Null is stored when the input layout or its editor is missing; empty text is stored as
        // an empty string.
        return questionnaire.putItem(question.section, question.item.id, views.input?.editText?.text?.toString())
    }

    override fun restore(questionnaire: Questionnaire) {
        views.input?.editText?.setText(questionnaire.getValueAt(question.section, question.item.id))
    }
}
