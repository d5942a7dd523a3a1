package com.ixrevan.sns.core.data.model

import com.ixrevan.sns.core.data.model.remote.Metavalue

/**
 * The applicant record as the server keeps it (`GET applicants/{id}`). Every member has a default,
 * so Gson leaves absent ones at that value.
 */
internal data class Agreement(
    /** Null for an applicant the server has not stored yet (see SendAgreementUseCase). */
    val id: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val personalInfo: PersonalInfo? = null,
    /** Custom (document) fields, one key and value each. */
    val profile: List<Metavalue>? = null,
    /** The steps required of this applicant. */
    val documents: RequiredIdDocs = RequiredIdDocs(),
    val review: Review = Review(),
    /** Per document type, the id-document types that its uploads are sent as. */
    val idDocTypes: Map<String, List<IdDocTypeEntry>>? = null,
) {

    data class PersonalInfo(
        val firstName: String? = null,
        val lastName: String? = null,
        val middleName: String? = null,
        val legalName: String? = null,
        val tin: String? = null,
        /** yyyy-MM-dd */
        val dob: String? = null,
        val gender: String? = null,
        val placeOfBirth: String? = null,
        val countryOfBirth: String? = null,
        val stateOfBirth: String? = null,
        val nationality: String? = null,
        val country: String? = null,
        /** Each address is keyed by FieldName keys (country, town, street …). */
        val addresses: List<Map<String, String>>? = null,
    )

    data class RequiredIdDocs(val items: List<RequiredIdDoc> = emptyList())

    /** A step; the applicant data step lists the fields it asks for. */
    data class RequiredIdDoc(
        val type: DocumentType = DocumentType(""),
        val personalFields: List<FormField.PersonalField>? = null,
        val documentFields: List<FormField.DocumentField>? = null,
    )

    data class Review(
        val reviewStatus: ReviewStatusType = ReviewStatusType.Init,
        val result: ReviewResult? = null,
    )

    data class ReviewResult(
        val answer: ReviewAnswerType? = null,
        val rejectType: ReviewRejectType? = null,
        val comment: String? = null,
    )

    data class IdDocTypeEntry(val idDocType: String? = null)

    fun isApproved() = review.result?.answer == ReviewAnswerType.Green

    fun isFinalRejected() = review.result?.answer == ReviewAnswerType.Red && review.result.rejectType == ReviewRejectType.Final

    /** A red answer that the applicant may resubmit for. */
    fun isTemporaryRejected() = review.result?.answer == ReviewAnswerType.Red && review.result.rejectType != ReviewRejectType.Final

    fun getIdDocTypes(type: DocumentType): List<IdDocTypeEntry> = idDocTypes?.get(type.value).orEmpty()
}
