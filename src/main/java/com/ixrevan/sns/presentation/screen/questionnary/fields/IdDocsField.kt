/*
 * Lets the user attach identity documents to a question. The chosen documents are kept in
 * selectedDocs, and the chip list and attach button are redrawn from that set after every change.
 * addDocuments, removeDocuments and restore change the set and then call refreshViews, which
 * reports the question id through onChanged. applyTo writes the documents' image ids into a
 * Questionnaire. isValid and remainingSlots both take their limits from the rule parsed from the
 * question.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.getLocalizedString
import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.RuleParser.parseRule
import com.ixrevan.sns.core.form.model.ValidationRule
import com.ixrevan.sns.core.form.model.Validator
import com.ixrevan.sns.core.form.model.getValuesAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.service.icons.IconResolver
import com.ixrevan.sns.core.widget.AttachmentPlaceholderView
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.AttachmentChip
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.ItemErrors
import com.ixrevan.sns.presentation.screen.questionnary.items.IdDocsItem
import kotlinx.android.extensions.LayoutContainer
import com.ixrevan.sns.R

internal class IdDocsField(
    private val item: IdDocsItem,
    override val containerView: View,
    private val onDocumentClick: (String) -> Unit,
    private val onDocumentRemove: (String, String) -> Unit,
    private val onLinkClick: ((String) -> Unit)?,
    private val onChanged: (String?) -> Unit
) : LayoutContainer, AnswerValue, AnswerBinder {

    private val viewHolder = ChoiceListHolder(containerView)

    /**
     * This is the number of documents that can still be added. For example, MaxValue 3 with one
     * document selected gives 2. Any rule other than MaxValue or Decimal gives Int.MAX_VALUE,
     * which means no limit.
     */
    private val remainingSlots: Int
        get() {
            val rule = item.question.parseRule()
            val currentSize = selectedDocs?.size ?: 0
            return when (rule) {
                is ValidationRule.MaxValue -> rule.maxValue - currentSize
                is ValidationRule.Decimal -> rule.rule.maxCount.toInt() - currentSize
                else -> Int.MAX_VALUE
            }
        }

    init {
        viewHolder.apply {
            this.title?.apply {
                text = item.question.description?.let { toSpanned(it, context) }
                    ?.let { markRequired(it,
                        context,
                        // A rule that demands at least one document also marks the field as required
                        item.isRequired || item.question.parseRule().let { rule ->
                            (rule is ValidationRule.Decimal && rule.rule.minCount.toInt() > 0) ||
                                (rule is ValidationRule.MinValue && rule.minValue > 0)
                        }
                    ) }
                setOnLinkClickListener(this, onLinkClick)
            }
            this.description?.apply {
                text = item.question.title?.let { toSpanned(it, context) }
                setOnLinkClickListener(this, onLinkClick)
                isVisible = item.question.title.isNullOrBlank().not()
            }
        }.also {
            // Kotlin runs initializers in source order, so selectedDocs is still null during this
            // first refreshViews. The ?. calls make that draw no chips and count zero documents,
            // and onChanged already fires during construction.
            refreshViews()
        }
    }

    override val message: String? = item.section

    /**
     * The set holds the current selection. Only addDocuments, removeDocuments and restore change
     * it.
     */
    private var selectedDocs: MutableSet<RemoteIdDoc?>? = mutableSetOf()

    private fun refreshViews() {
        val qId = item.question.id

        // The list is cleared and rebuilt, so the chips always match the set exactly.
        viewHolder.list?.removeAllViews()

        // Null entries and documents without an imageId get no chip. Each chip shows its imageId
        // as text.
        selectedDocs?.mapNotNull { it?.imageId }?.forEach { imageId ->
            val idDocView = AttachmentChip(containerView.context).apply {
                text = imageId
                startIcon = SdkCore.iconResolver.resolve(context, IconResolver.IconType.IMAGE.key)
                endIcon = SdkCore.iconResolver.resolve(context, IconResolver.IconType.DELETE.key)
                setEndIconClickListener {
                    // This only reports the question id and image id. The set changes only when
                    // removeDocuments is later called.
                    onDocumentRemove(qId, imageId)
                }
            }
            viewHolder.list?.addView(idDocView)
        }

        // For example, MaxValue 2 with two documents leaves 0 slots, so no attach button is shown.
        if (remainingSlots > 0) {
            val attachButton = AttachmentPlaceholderView(containerView.context).apply {
                text = context.getLocalizedString(R.string.attachDocument)
                startIcon =
                    SdkCore.iconResolver.resolve(context, IconResolver.IconType.ATTACHMENT.key)
                setOnClickListener {
                    // This only reports the question id. New documents come in through
                    // addDocuments.
                    onDocumentClick(qId)
                }
            }
            viewHolder.list?.addView(attachButton)
        }

        onChanged(qId)
    }

    override val isValid: Boolean get() {
        val rule = item.question.parseRule()
        // The validator receives the document count as a string. For example, two documents give
        // "2".
        val valid = Validator.isValid(rule, selectedDocs?.size.toString())
        viewHolder.footer?.text = if (!valid) ItemErrors.messageFor(item, containerView.context, "") else null
        viewHolder.list?.let { layout ->
            for (index in 0 until layout.childCount) {
                // The same icon state goes to every child, chips and attach button alike.
                StatusIcons.setIconState(layout.getChildAt(index), if (valid) IconState.INIT else IconState.REJECTED)
            }
        }
        return valid
    }

    override fun applyTo(questionnaire: Questionnaire): Questionnaire {
        // No selection is stored as an empty list, not as null.
        val value = selectedDocs?.mapNotNull { it?.imageId } ?: emptyList()
        return questionnaire.putItem(item.section, item.question.id, value)
    }

    override val value: String?
        get() = item.question.id

    override fun restore(questionnaire: Questionnaire) {
        val value = questionnaire.getValuesAt(item.section, item.question.id)
            ?.map { RemoteIdDoc(imageId = it) } ?: emptyList()
        // Clearing first makes restore replace the selection instead of merging into it.
        selectedDocs?.clear()
        selectedDocs?.addAll(value)
        refreshViews()
    }

    fun removeDocuments(docs: List<String>) {
        val qid = item.question.id
        selectedDocs?.removeAll {
            docs.contains(it?.imageId)
        }
        refreshViews()
        // onChanged runs twice here: once inside refreshViews and once directly.
        onChanged(qid)
    }

    fun addDocuments(docs: List<RemoteIdDoc>) {
        // take caps the added documents at the free slots. For example, with MaxValue 3, two
        // selected and four offered, only the first one is added.
        selectedDocs?.addAll(docs.take(remainingSlots))
        refreshViews()
    }
}
