/*
 * Shows a multi-choice question as one checkbox per option and moves its answers between those
 * checkboxes and a Questionnaire. The constructor builds every view once. After that, isValid,
 * applyTo and restore only read or set the checked state. Each checkbox keeps its option value in
 * its tag, and that tag is what links a box to a stored answer.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.CheckBox
import androidx.core.view.children
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValuesAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.ItemErrors
import com.ixrevan.sns.presentation.screen.questionnary.items.CheckBoxItem
import kotlinx.android.extensions.LayoutContainer

internal class CheckBoxField(
    private val item: CheckBoxItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    private val onChange: (String?) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder {

    /**
     * Every part of the holder is nullable, and each use is null-guarded, so a layout without a
     * part skips that step.
     */
    private val viewHolder = ListFooterHolder(containerView)

    init {
        viewHolder.apply {
            this.title?.apply {
                text = item.question.title?.let { markRequired(toSpanned(it, context), context, item.isRequired) }
                setOnLinkClickListener(this, onLinkClick)
            }
            this.description?.apply {
                text = item.question.description?.let { toSpanned(it, context) }
                setOnLinkClickListener(this, onLinkClick)
                // A null or blank description hides the view rather than leaving an empty gap.
                isVisible = item.question.description.isNullOrBlank().not()
            }
        }

        // With no options no boxes are added, so a required question can then never pass isValid.
        item.question.options?.forEach { option ->
            val checkbox = MaterialCheckBox(containerView.context).apply {
                // The listener passes only the question id, not the new checked state.
                setOnCheckedChangeListener { _, _ ->
                    onChange(item.question.id)
                }
                text = option.title
                // applyTo writes these tags as the answer, and restore matches stored values
                // against them.
                tag = option.value
            }
            viewHolder.list?.addView(checkbox)
        }
    }

    override val message: String? = item.section

    override val isValid: Boolean get() {
        // The == true turns a missing list container into "nothing checked".
        val checked = viewHolder.list?.children?.any { it is CheckBox && it.isChecked } == true

        // A required question needs at least one checked box.
        val invalid = item.question.required == true && !checked
        // Reading isValid has side effects: it sets or clears the footer error and the list's icon
        // state each time.
        viewHolder.footer?.text = if (invalid) ItemErrors.messageFor(item, containerView.context, "") else null
        viewHolder.list?.let { StatusIcons.setIconState(it, if (invalid) IconState.REJECTED else IconState.INIT) }
        return !invalid
    }

    override fun applyTo(questionnaire: Questionnaire): Questionnaire {
        val list = viewHolder.list?.children
            ?.filterIsInstance<CheckBox>()
            ?.filter { it.isChecked }
            ?.mapNotNull { it.tag }
            ?.toList()
        return questionnaire.putItem(item.section, item.question.id, list)
    }

    override val value: String?
        get() = item.question.id

    override fun restore(questionnaire: Questionnaire) {
        val list = questionnaire.getValuesAt(item.section, item.question.id)
        viewHolder.list?.children?.forEach { view ->
            if (view is CheckBox) {
                // A missing answer unchecks every box. Changing a box here fires its listener, so
                // onChange can run during restore.
                view.isChecked = (list ?: emptyList()).contains(view.tag as? String)
            }
        }
    }
}
