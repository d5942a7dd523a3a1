/*
 * Row model for the document list. Its data-class equality over all five fields drives
 * ItemListAdapter's diff.
 */
package com.ixrevan.sns.core.viewmodel.documents

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.IconState

internal data class DocumentViewItem(
    val state: IconState,
    val title: CharSequence,
    val subtitle: CharSequence?,
    val isClickable: Boolean,
    val document: Document
) {
    override fun toString(): String =
        "SNSDocumentViewItem(state=$state, title=$title, subtitle=$subtitle, isClickable=$isClickable, document=$document)"
}
