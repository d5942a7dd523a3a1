package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import kotlinx.parcelize.Parcelize

/**
 * One step of the applicant's verification and where it stands. A document that was submitted and
 * has no answer yet is under review; a new upload clears the answer.
 */
@Parcelize
internal data class Document(
    val type: DocumentType,
    val country: String? = null,
    /** The uploaded images, when there are any. */
    val result: RemoteRequiredDoc.ImageReviewResult? = null,
    val review: Review? = null,
    val submitted: Boolean = false,
) : Parcelable {

    @Parcelize
    data class Review(
        val reviewAnswer: ReviewAnswerType? = null,
        val comment: String? = null,
    ) : Parcelable

    fun isSubmitted() = submitted

    fun isReviewing() = submitted && review?.reviewAnswer == null

    fun isApproved() = review?.reviewAnswer == ReviewAnswerType.Green

    fun isRejected() = review?.reviewAnswer == ReviewAnswerType.Red
}
