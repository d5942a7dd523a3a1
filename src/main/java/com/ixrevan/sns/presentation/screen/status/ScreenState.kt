/*
 * Describes what the status screen shows as a sealed set of states sharing mutable title,
 * subtitle, footer, document list and button text. ContentState fills all of these. ResultState
 * keeps only the footer and adds reason text, description text and an icon state. EmptyState
 * leaves everything null or empty.
 */
package com.ixrevan.sns.presentation.screen.status

import com.ixrevan.sns.core.viewmodel.documents.DocumentViewItem
import com.ixrevan.sns.core.widget.IconState

internal sealed class ScreenState(
    var title: CharSequence?,
    var subtitle: CharSequence?,
    var footer: CharSequence?,
    var documents: List<DocumentViewItem>,
    var buttonText: CharSequence?
) {
    internal class EmptyState : ScreenState(null, null, null, emptyList(), null)
    internal class ResultState(
        val primaryText: CharSequence?,
        val secondaryText: CharSequence?,
        val status: IconState?,
        footer: CharSequence?
    ) : ScreenState(null, null, footer, emptyList(), null)

    internal class ContentState(
        title: CharSequence?,
        subtitle: CharSequence?,
        footer: CharSequence?,
        documents: List<DocumentViewItem>,
        buttonText: CharSequence?
    ) : ScreenState(title, subtitle, footer, documents, buttonText)

    companion object {

        fun createEmpty(): ScreenState = EmptyState()

    }

}
