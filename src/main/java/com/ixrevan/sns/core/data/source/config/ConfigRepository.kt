package com.ixrevan.sns.core.data.source.config

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AgreementRequest
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.SNSSDKState

/**
 * The applicant, its config and the SDK's state.
 */
internal interface ConfigRepository {

    suspend fun getAgreement(applicantId: String): Agreement

    suspend fun sendAgreement(agreement: Agreement, request: AgreementRequest): Agreement

    fun setState(state: SNSSDKState)

    /** The config's settings, or null when they cannot be loaded. */
    suspend fun loadSettings(): Map<String, Any?>?

    /** Loaded once; force loads it again. */
    suspend fun getConfig(applicantId: String?, force: Boolean = false): CountryConfig
}
