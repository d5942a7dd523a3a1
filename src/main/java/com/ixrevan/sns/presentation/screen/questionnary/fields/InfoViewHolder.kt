/*
 * Shows a read-only text block in a questionnaire: a title marked as required when the item is
 * required, and a description hidden when it is blank. It contributes no answer, so it always
 * reports valid and has a null value.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.presentation.screen.questionnary.model.InfoItem
import kotlinx.android.extensions.LayoutContainer

class InfoViewHolder(
    val item: InfoItem,
    override val containerView: View,
    private val onLinkClick: ((String) -> Unit)?,
    private val onValueChanged: (String) -> Unit,
) : LayoutContainer, AnswerValue {
    private val layoutHolder = LabelHolder(containerView)
    init {
        layoutHolder.title?.let {
            it.text = item.data.title?.let { s -> CommonUtils.markRequired(CommonUtils.toSpanned(s, it.context), it.context, item.isRequired) }
            CommonUtils.setOnLinkClickListener(it, onLinkClick)
        }
        layoutHolder.description?.let {
            it.text = item.data.description?.let { s -> CommonUtils.toSpanned(s, it.context) }
            CommonUtils.setOnLinkClickListener(it, onLinkClick)
            it.visibility = if (item.data.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        // The description visibility uses the same rule as the block above: it is hidden when null
        // or blank.
        layoutHolder.description?.visibility = if (item.data.description.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Always true, so this block never stops the form from passing validation.
     */
    override val isValid: Boolean get() {
        return true
    }

    override val value: String? get() {
        return null
    }

    /**
     * The question id serves as the message, as in the other field holders.
     */
    override val message: String? get() {
        return item.questionId
    }
}
