/*
 * Binds one dropdown question of a questionnaire form to a text field that cannot be typed into.
 * Tapping the field or its end icon, or the field gaining focus, passes the item to
 * onOptionSelected, and the chosen position comes back through onIndexSelected. The chosen option
 * is kept in selectedOption. applyTo writes its value into the Questionnaire under the question id
 * and field key, and restore refills it by matching saved values against the options. isValid
 * checks the shown text with validateDropdown and updates the error text and status icon.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.SelectOption
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.service.icons.IconResolver
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.model.DropdownItem
import com.ixrevan.sns.presentation.screen.questionnary.validateDropdown
import kotlinx.android.extensions.LayoutContainer
import timber.log.Timber

class DropdownViewHolder(
    private val item: DropdownItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    private val onValueChanged: (String) -> Unit,
    private val onOptionSelected: (DropdownItem) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder, IndexListener {

    /**
     * Set by onIndexSelected and by restore, so a restored answer is sent again unless changed.
     */
    private var selectedOption: SelectOption? = null
    private val layoutHolder = TextFieldViews(containerView)

    init {
        layoutHolder.titleView?.let {
            // The title is rendered from markup and passed through markRequired with
            // item.isRequired; a null title leaves the view's text null.
            it.text = item.data.title?.let { s -> CommonUtils.markRequired(CommonUtils.toSpanned(s, it.context), it.context, item.isRequired) }
            CommonUtils.setOnLinkClickListener(it, onLinkClick)
        }
        layoutHolder.hintView?.let {
            it.text = item.data.description?.let { s -> CommonUtils.toSpanned(s, it.context) }
            CommonUtils.setOnLinkClickListener(it, onLinkClick)
            // The description view is hidden when the description is null or blank, so an empty
            // line takes no space.
            it.visibility = if (item.data.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        layoutHolder.inputLayout?.editText?.setHint(item.data.hint)
        layoutHolder.inputLayout?.setEndIconDrawable(SdkCore.iconResolver.resolve(containerView.context, IconResolver.IconType.MORE.key))

        layoutHolder.inputLayout?.setEndIconOnClickListener {
            onOptionSelected(item)
        }
        layoutHolder.inputLayout?.editText?.setOnClickListener {
            onOptionSelected(item)
        }
        // Only gaining focus opens the picker; losing focus does nothing.
        layoutHolder.inputLayout?.editText?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                onOptionSelected(item)
            }
        }
        // Input is picked from the options list only, never typed
        layoutHolder.inputLayout?.editText?.setKeyListener(null)
    }

    /**
     * Reading this property has side effects: it rewrites the error text and the icon each time.
     */
    override val isValid: Boolean get() {
        layoutHolder.inputLayout?.let {
            it.error = validateDropdown(item, containerView.context, layoutHolder.inputLayout?.editText?.text?.toString())
        }

        // Both conditions must hold: if validation returns a message but item.data.error is not
        // true, the field still counts as valid and keeps the INIT icon.
        val errorState = item.data.error == true && layoutHolder.inputLayout?.error?.isNotEmpty() == true
        layoutHolder.inputLayout?.let {
            StatusIcons.setIconState(it, if (errorState) IconState.REJECTED else IconState.INIT)
        }

        return !errorState
    }

    override fun onIndexSelected(idx: Int) {
        // A null options list ignores every index.
        val options = item.data.options ?: return

        // An out-of-range index is ignored and neither the selection nor onValueChanged changes;
        // with 3 options, -1 and 3 do nothing, and 0 to 2 are accepted.
        if (idx >= 0 && idx <= options.lastIndex) {
            selectedOption = options[idx]
            // The field shows the option's string form, and the callback receives the field key,
            // not the chosen value.
            layoutHolder.inputLayout?.editText?.setText("$selectedOption")
            Timber.d("SNSSelectDropdownViewHolder: selected - $selectedOption")
            onValueChanged(item.data.key)
        }
    }

    override fun applyTo(answer: Questionnaire): Questionnaire {
        Timber.d("SNSSelectDropdownViewHolder: update")
        // Without an edit text the answer is returned unchanged; otherwise the stored value is
        // null when no option is selected.
        return if (layoutHolder.inputLayout?.editText != null) {
            answer.putItem(item.questionId, item.data.key, selectedOption?.value)
        } else {
            answer
        }
    }

    override val value: String? get() {
        return item.data.key
    }

    override val message: String? get() {
        return item.questionId
    }

    /**
     * The first option whose value equals the saved value is chosen and its title shown; if none
     * matches, both the selection and the text stay as they were.
     */
    override fun restore(answer: Questionnaire) {
        layoutHolder.inputLayout?.editText?.let { editText ->
            val savedValue = answer.getValueAt(item.questionId, item.data.key)
            item.data.options?.firstOrNull {
                it.value == savedValue
            }?.let {
                selectedOption = it
                editText.setText(it.title)
            }
        }
    }
}
