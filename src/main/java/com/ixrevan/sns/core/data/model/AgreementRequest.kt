package com.ixrevan.sns.core.data.model

/**
 * The terms the applicant agrees to, as the config sends them (`requiredDocs`).
 */
internal data class AgreementRequest(val html: String? = null)
