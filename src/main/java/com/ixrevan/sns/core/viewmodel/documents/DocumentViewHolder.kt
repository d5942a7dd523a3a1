/*
 * Fills a DocumentItemView from a DocumentViewItem: the title, the optional subtitle, an icon for
 * the document's type and a status icon. Only clickable items get a click handler and a "more" end
 * icon. The adapter stores the click callback once, and each click reads it at that moment.
 */
package com.ixrevan.sns.core.viewmodel.documents

import android.view.View
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.service.icons.IconResolver
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.StatusIcons

internal class DocumentViewHolder(itemView: View) : BaseViewHolder<DocumentViewItem>(itemView) {

    /**
     * While this is null, clicks on clickable rows do nothing.
     */
    private var documentClickListener: ((doc: Document) -> Unit)? = null

    fun bind(item: DocumentViewItem, itemCount: Int) {
        (itemView as? DocumentItemView)?.apply {
            setTitle(CommonUtils.toSpanned(item.title, context))
            setSubtitle(item.subtitle?.let { CommonUtils.toSpanned(it, context) })
            // The icon is looked up by the document type's value string.
            setIconStart(SdkCore.iconResolver.resolve(context, item.document.type.value))
            StatusIcons.setIconState(this, item.state)
            // Clears the end icon and the click listener first, so a recycled view keeps neither
            // from a previous item.
            setIconEnd(null)
            itemView.setOnClickListener(null)
            if (item.isClickable) {
                itemView.setOnClickListener {
                    // The listener is read at click time, and item is captured at bind time, so
                    // the click reports the document that was bound last.
                    documentClickListener?.invoke(item.document)
                }
                setIconEnd(SdkCore.iconResolver.resolve(context, IconResolver.IconType.MORE.key))
            }
        }

    }

    fun setOnDocumentClickListener(documentClickListener: ((doc: Document) -> Unit)?) {
        this.documentClickListener = documentClickListener
    }
}
