package com.ixrevan.sns.core.data.source.info

/**
 * The SDK's version and the current applicant.
 */
internal interface SdkInfoProvider {

    fun getSdkVersion(): String

    /** Throws ApplicantNotFoundException until an applicant id is set. */
    fun getApplicantId(): String

    fun setApplicantId(applicantId: String)
}
