/*
 * Binds one questionnaire check-group item to its views. The constructor fills the title and
 * description, adds a check box to the group, and hooks every box's change listener to
 * onValueChanged with the question name. isValid reports whether a required item has at least one
 * box checked and, as a side effect, sets the group's status icon. applyTo stores that
 * checked-or-not result as the text "true" or "false" under the item's section id and question
 * name, and restore reads that text back onto every box. The holder's views are looked up once and
 * may be null, so each step skips a missing view.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import android.widget.CompoundButton
import androidx.core.view.forEach
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireModels.QuestionnaireItem
import kotlinx.android.extensions.LayoutContainer

class CheckGroupFieldController(
    private val state: QuestionnaireItem,
    override val containerView: View,
    onLinkClick: ((String) -> Unit)?,
    private val onValueChanged: (name: String) -> Unit,
) : LayoutContainer, AnswerValue, AnswerBinder {

    private val holder = CheckGroupHolder(containerView)

    init {
        holder.title?.run {
            // Links in the title are applied with state.onLinkClick, while taps on them go to the
            // constructor's onLinkClick.
            text = state.question.title?.let {
                CommonUtils.toSpanned(it, context).let { c ->
                    CommonUtils.applyLinks(c, context, state.onLinkClick)
                }
            }
            CommonUtils.setOnLinkClickListener(this, onLinkClick)
        }

        holder.description?.run {
            text = state.question.description?.let { CommonUtils.toSpanned(it, context) }
            CommonUtils.setOnLinkClickListener(this, onLinkClick)
            // A null or blank description hides the view entirely, so it takes no space.
            visibility = if (state.question.description?.isNotBlank() == true) View.VISIBLE else View.GONE
        }

        holder.checkGroup?.apply {
            addView(MaterialCheckBox(holder.description?.context))
        }

        // Runs after the box is added, so the new box gets the listener too; children that are not
        // MaterialCheckBox are skipped.
        holder.checkGroup?.forEach {
            val box = it as? MaterialCheckBox ?: return@forEach

            box.setOnCheckedChangeListener { buttonView, isChecked ->
                onOptionChanged(buttonView, isChecked)
            }
        }
    }

    /**
     * Returns at the first checked box; an empty or missing group counts as nothing checked.
     */
    private fun hasCheckedBox(): Boolean {
        holder.checkGroup?.forEach { view ->
            (view as? MaterialCheckBox)?.let { if (it.isChecked) return true }
        }
        return false
    }

    private fun onOptionChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        onValueChanged(state.question.name)
    }

    override val isValid: Boolean get() {
        var hasValidationError = false

        // Only an isRequired of exactly true can fail; null or false is always valid.
        if (state.question.isRequired == true && !hasCheckedBox()) {
            hasValidationError = true
        }

        holder.checkGroup?.also {
            StatusIcons.setIconState(it, if (hasValidationError) IconState.REJECTED else IconState.INIT)
        }

        return !hasValidationError
    }

    override fun applyTo(wip: Questionnaire): Questionnaire {
        return wip.putItem(state.sectionId, state.question.name, hasCheckedBox().toString())
    }

    override fun restore(wip: Questionnaire) {
        holder.checkGroup?.forEach {
            val box = it as? MaterialCheckBox ?: return@forEach
            // Every box gets the same state: any stored text other than "true" (case ignored), or
            // no stored value, unchecks them all.
            box.isChecked = wip.getValueAt(state.sectionId, state.question.name)?.toBoolean() ?: false
        }
    }

    override val value: String? get() {
        return state.question.name
    }

    override val message: String? get() {
        return state.sectionId
    }

}
