/*
 * Maps a document to the status icon shown for it; the order of checks decides which state wins
 * when several apply.
 */
package com.ixrevan.sns.presentation.screen.status

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.widget.IconState

internal fun getDocumentStatus(document: Document) = document.run {
    when {
        !isSubmitted() -> IconState.INIT
        // A Red or Green review answer sets the icon before the document's own rejected or
        // approved flags are consulted.
        review?.reviewAnswer == ReviewAnswerType.Red -> IconState.REJECTED
        review?.reviewAnswer == ReviewAnswerType.Green -> IconState.APPROVED
        isRejected() -> IconState.REJECTED
        isApproved() -> IconState.APPROVED
        isSubmitted() -> IconState.PENDING
        isReviewing() -> IconState.PENDING
        else -> IconState.INIT
    }
}
