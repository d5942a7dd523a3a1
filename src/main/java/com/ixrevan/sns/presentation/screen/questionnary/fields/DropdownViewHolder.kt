package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.presentation.form.data.model.Questionnaire
import com.ixrevan.sns.core.form.model.SelectOption
import com.ixrevan.sns.core.presentation.form.data.model.getValueAt
import com.ixrevan.sns.core.presentation.form.data.model.putItem
import com.ixrevan.sns.core.presentation.helper.IconResolver
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.model.DropdownItem
import com.ixrevan.sns.presentation.screen.questionnary.validateDropdown
import kotlinx.android.extensions.LayoutContainer
import logging.core.Logger

/**
 * The value is picked from a list the host shows on onOptionSelected. The chosen index comes back
 * through onIndexSelected.
 */
class DropdownViewHolder(
    private val item: DropdownItem,
    override val containerView: View,
    private val onTextEntered: ((String) -> Unit)?,
    private val onValueChanged: (String) -> Unit,
    private val onOptionSelected: (DropdownItem) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder, IndexListener {

    /**
     * Set only by onIndexSelected. restore changes the shown text but leaves this as it was.
     */
    private var selectedOption: SelectOption? = null
    private val layoutHolder = TextFieldViews(containerView)

    init {
        layoutHolder.titleView?.let {
            it.text = item.data.title?.let { s -> CommonUtils.parseHtml(s, it.context)?.let { it2 -> CommonUtils.applyStyle(it2, it.context, item.style) } }
            CommonUtils.bindTextCallback(it, onTextEntered)
        }
        layoutHolder.hintView?.let {
            it.text = item.data.description?.let { s -> CommonUtils.parseHtml(s, it.context) }
            CommonUtils.bindTextCallback(it, onTextEntered)
            it.visibility = if (item.data.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        layoutHolder.inputLayout?.editText?.setHint(item.data.hint)
        layoutHolder.inputLayout?.setEndIconDrawable(SdkCore.iconHandler.getIcon(containerView.context, IconResolver.Icon.MORE.resId))

        layoutHolder.inputLayout?.setEndIconOnClickListener {
            onOptionSelected(item)
        }
        layoutHolder.inputLayout?.editText?.setOnClickListener {
            onOptionSelected(item)
        }
        // Opening on focus as well as click also covers focus reaching the field without a tap.
        layoutHolder.inputLayout?.editText?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                onOptionSelected(item)
            }
        }
        // Input is picked from the options list only, never typed
        layoutHolder.inputLayout?.editText?.setKeyListener(null)
    }

    override fun isValid(): Boolean {
        layoutHolder.inputLayout?.let {
            it.error = validateDropdown(item, containerView.context, layoutHolder.inputLayout?.editText?.text?.toString())
        }

        // A message alone does not fail the field. It counts as an error only when item.data.error
        // is also true.
        val errorState = item.data.error == true && layoutHolder.inputLayout?.error?.isNotEmpty() == true
        layoutHolder.inputLayout?.let {
            StatusIcons.applyState(it, if (errorState) IconState.REJECTED else IconState.INIT)
        }

        return !errorState
    }

    override fun onIndexSelected(idx: Int) {
        val options = item.data.options ?: return

        // Indices outside the options list, such as -1, are ignored. They leave the selection and
        // text unchanged.
        if (idx >= 0 && idx <= options.lastIndex) {
            selectedOption = options[idx]
            layoutHolder.inputLayout?.editText?.setText("$selectedOption")
            Logger.log("SNSSelectDropdownViewHolder: selected - $selectedOption")
            onValueChanged(item.data.key)
        }
    }

    override fun applyTo(answer: Questionnaire): Questionnaire {
        Logger.log("SNSSelectDropdownViewHolder: update")
        // With no edit text the answer is returned unchanged. Otherwise the selected value is
        // written, or null if nothing was picked.
        return if (layoutHolder.inputLayout?.editText != null) {
            answer.putItem(item.questionId, item.data.key, selectedOption?.value)
        } else {
            answer
        }
    }

    override fun getValue(): String? {
        return item.data.key
    }

    override fun getMessage(): String? {
        return item.questionId
    }

    override fun restore(answer: Questionnaire) {
        layoutHolder.inputLayout?.editText?.let { editText ->
            val savedValue = answer.getValueAt(item.questionId, item.data.key)
            // Matches the saved value against option values but displays the option's title. An
            // unknown value leaves the text as it was.
            item.data.options?.firstOrNull {
                it.value == savedValue
            }?.let {
                editText.setText(it.title)
            }
        }
    }
}
