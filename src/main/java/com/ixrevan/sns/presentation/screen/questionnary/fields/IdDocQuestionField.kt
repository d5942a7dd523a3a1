/*
 * Presents an ID-document question as a single row in a list container. The row is a chip showing
 * the chosen image id with a delete icon, or a placeholder that invites attaching one. Taps leave
 * through onClick and onDocumentRemove. Selection changes come back through setIdDoc, reset or
 * restore, each of which stores the new idDoc and redraws. applyTo writes idDoc's imageId into the
 * questionnaire, and isValid checks it against the required flag, marking the footer and every
 * row.
 */
package com.ixrevan.sns.presentation.screen.questionnary.fields

import android.view.View

import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.CommonUtils.markRequired
import com.ixrevan.sns.core.common.CommonUtils.setOnLinkClickListener
import com.ixrevan.sns.core.common.CommonUtils.toSpanned
import com.ixrevan.sns.core.common.getLocalizedString
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.getValueAt
import com.ixrevan.sns.core.form.model.putItem
import com.ixrevan.sns.core.service.icons.IconResolver.IconType
import com.ixrevan.sns.core.widget.AttachmentChip
import com.ixrevan.sns.core.widget.AttachmentPlaceholderView
import com.ixrevan.sns.core.widget.IconState
import com.ixrevan.sns.core.widget.StatusIcons
import com.ixrevan.sns.presentation.screen.questionnary.model.IdDocQuestionItem
import com.ixrevan.sns.presentation.screen.questionnary.validationError

import com.ixrevan.sns.R

import kotlinx.android.extensions.LayoutContainer

internal class IdDocQuestionField(
    private val field: IdDocQuestionItem,
    val view: View,
    private val onClick: (field: String) -> Unit,
    private val onDocumentRemove: (field: String, imageId: String) -> Unit,
    private val onLinkClick: ((String) -> Unit)?,
    private val onChanged: (field: String?) -> Unit
) : AnswerValue, AnswerBinder, LayoutContainer {

    override val containerView: View get() = view

    /**
     * The list of this holder is the container for the one attachment row.
     */
    private val layoutHolder = OptionListHolder(view)
    /**
     * Starts non-null so restore can record an image id before any setIdDoc call.
     */
    private var idDoc: RemoteIdDoc? = RemoteIdDoc()

    init {
        layoutHolder.title?.let {
            val optionTitle = field.item.title?.let { s -> markRequired(toSpanned(s, it.context), it.context, field.isRequired) }
            it.text = optionTitle
            setOnLinkClickListener(it, onLinkClick)
        }

        layoutHolder.description?.let {
            it.text = field.item.description?.let { s -> toSpanned(s, it.context) }
            setOnLinkClickListener(it, onLinkClick)

            it.visibility = if (field.item.description.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // The field starts on the placeholder until setIdDoc or restore supplies an image id.
        renderAttachments(null)
    }

    // Shows the selected attachment, or a placeholder to pick one when nothing is selected.
    private fun renderAttachments(selectedAttachment: String?) {
        val itemId = field.item.id
        // Clearing first keeps exactly one child in the list after each redraw.
        layoutHolder.list?.removeAllViews()

        when {
            selectedAttachment != null -> {
                val attachmentView = AttachmentChip(view.context).apply {
                    text = selectedAttachment
                    // Icons are looked up by key through SdkCore.iconResolver with the chip's
                    // context.
                    startIcon = SdkCore.iconResolver.resolve(context, IconType.IMAGE.key)
                    endIcon = SdkCore.iconResolver.resolve(context, IconType.DELETE.key)

                    // The delete icon reports the field and the shown attachment.
                    setEndIconClickListener {
                        onDocumentRemove.invoke(itemId, selectedAttachment)
                    }
                }
                layoutHolder.list?.addView(attachmentView)
            }
            else -> {
                val attachmentView = AttachmentPlaceholderView(view.context).apply {
                    text = context.getLocalizedString(R.string.attachDocument)
                    startIcon = SdkCore.iconResolver.resolve(context, IconType.ATTACHMENT.key)
                    // The placeholder reports only the item id; picking a document happens outside
                    // this class.
                    setOnClickListener { onClick.invoke(itemId) }
                }
                layoutHolder.list?.addView(attachmentView)
            }
        }

        // Customization runs on the whole view after every redraw, so newly added rows are
        // included.
        SdkCore.viewCustomizer?.customize(view)
    }

    override val isValid: Boolean
        get() = (this.field.item.required == true && idDoc?.imageId == null)
            .also { hasError ->
                layoutHolder.footer?.text = if (hasError) this.field.validationError(view.context, "") else null
                layoutHolder.list?.let { list ->
                    for (i in 0 until list.childCount) {
                        // Every child row gets the same icon state, whether it is a chip or the
                        // placeholder.
                        StatusIcons.setIconState(list.getChildAt(i), if (hasError) IconState.REJECTED else IconState.INIT)
                    }
                }
            }
            .not()

    fun setIdDoc(doc: RemoteIdDoc?) {
        idDoc = doc
        renderAttachments(doc?.imageId)
        // Both setIdDoc and reset notify onChanged with the item id after redrawing.
        onChanged(field.item.id)
    }

    fun reset() {
        // Unlike the initial value, reset leaves idDoc null; restore recreates it if needed.
        idDoc = null
        renderAttachments(null)
        onChanged(field.item.id)
    }

    override fun applyTo(questionnaire: Questionnaire): Questionnaire {
        // Passes null as the value when nothing is selected.
        return questionnaire.putItem(field.sectionId, field.item.id, idDoc?.imageId)
    }

    override val value: String?
        get() = this.field.item.id

    override val message: String?
        get() = this.field.sectionId

    override fun restore(questionnaire: Questionnaire) {
        val imageId = questionnaire.getValueAt(field.sectionId, field.item.id)
        // Reuses the current object or makes a new one, and overwrites imageId even with null;
        // unlike setIdDoc and reset, it does not call onChanged.
        idDoc = (idDoc ?: RemoteIdDoc()).apply { this.imageId = imageId }
        // A null stored value redraws the placeholder.
        renderAttachments(imageId)
    }
}
