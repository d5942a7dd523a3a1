/*
 * Shows DocumentViewItem rows as DocumentItemView widgets. Each holder gets the click callback
 * once, when it is created.
 */
package com.ixrevan.sns.core.viewmodel.documents

import android.view.ViewGroup
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.DocumentItemView

internal class DocumentAdapter(
    private val onDocumentClick: ((doc: Document) -> Unit)?
) : ItemListAdapter<DocumentViewItem, DocumentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = DocumentItemView(parent.context)
        // Rows fill the width and size their height to their content.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Done once per created view, not per bind; skipped when no view customizer is set.
        SdkCore.viewCustomizer?.customize(view)
        return DocumentViewHolder(view).apply {
            // A null callback leaves rows tappable-looking but with no click action.
            setOnDocumentClickListener(onDocumentClick)
        }
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it, itemCount) }
    }
}
