/*
 * Binds one length-limited text question to its input layout: the title gets a required marker,
 * the description is optional, and input length is capped when the question's rule is a maximum
 * length. Reading isValid runs the question's validation rule, shows any message on the input and
 * sets the status icon. applyTo writes the current text into the questionnaire under the
 * question's section and item id, and restore reads the same slot back into the editor. The text
 * watcher reports every edit through onChange with the item id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isGone
import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.QuestionRules
import com.ixrevan.sns.core.form.model.ValidationRule
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.model.LimitedTextQuestion
import kotlinx.android.extensions.LayoutContainer

internal class LimitedTextQuestionField(
    val question: LimitedTextQuestion,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    val onChange: (String) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder {

    private val views = TextInputHolder(containerView)

    init {
        val rule = QuestionRules.getRule(question.item)

        views.title?.let { title ->
            title.text =
                question.item.title?.let { markRequired(toSpanned(it, title.context), title.context, question.item.required == true) }
            setOnLinkClickListener(title, onLinkClick)
        }

        // Assigning filters replaces any filters already on the editor; other rule kinds leave
        // input length uncapped.
        if (rule is ValidationRule.MaxLength) {
            views.input?.editText?.filters = arrayOf(InputFilter.LengthFilter(rule.maxLength))
        }

        views.description?.let {
            it.text = question.item.description?.let { s -> toSpanned(s, it.context) }
            setOnLinkClickListener(it, onLinkClick)
            it.isGone = question.item.description.isNullOrBlank()
        }

        // Registered in init, so later setText calls, including the one in restore, also reach
        // onChange.
        views.input?.editText?.addTextChangedListener(ErrorResettingTextWatcher(views, this))
        views.input?.editText?.hint = question.item.placeholder
        views.input?.editText?.inputType = QuestionRules.getInputType(question.item)
    }

    override val isValid: Boolean
        get() {
            // The getter has side effects: each read overwrites the error text and icon state, so
            // read it only when feedback should be shown.
            views.input?.error = QuestionRules.validate(question.item, containerView.context, views.input?.editText?.text?.toString())
            // A null or empty message from the validator counts as valid.
            val noValue = views.input?.error?.isNotEmpty() == true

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
        return questionnaire.putItem(question.section, question.item.id, views.input?.editText?.text?.toString())
    }

    override fun restore(questionnaire: Questionnaire) {
        views.input?.editText?.setText(questionnaire.getValueAt(question.section, question.item.id))
    }

    class ErrorResettingTextWatcher(private val holder: TextInputHolder, private val owner: LimitedTextQuestionField) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val text = holder.input?.editText?.text
            // The error is cleared only once the field becomes empty; text typed after a failed
            // check keeps the old message until isValid is read again.
            if ("$text" == "") {
                holder.input?.error = ""
            }
            owner.onChange(owner.question.item.id)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
