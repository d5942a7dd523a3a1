package com.ixrevan.sns.core.data.model.remote

import android.os.Parcelable
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import kotlinx.parcelize.Parcelize

/**
 * One document as `GET applicants/{id}/docs` sends it; type is the key it is sent under.
 */
internal data class RemoteRequiredDoc(
    val type: String = "",
    val country: String? = null,
    val submitted: Boolean = false,
    val result: ImageReviewResult? = null,
    val review: Document.Review? = null,
) {
    /**
     * The images of the document, in upload order. The server keys them by image id
     * (RemoteRequiredDocImagePreviewResultDeserializer).
     */
    @Parcelize
    data class ImageReviewResult(val imageIds: List<String>) : Parcelable

    fun toDocument() = Document(DocumentType(type), country, result, review, submitted)
}
