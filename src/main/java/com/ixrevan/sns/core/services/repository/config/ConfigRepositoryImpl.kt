package com.ixrevan.sns.core.services.repository.config

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AgreementRequest
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import timber.log.Timber

/**
 * Loads the config and the applicant from the server. The config names the token's applicant, so
 * loading it stores the applicant id that the other calls use.
 */
internal class ConfigRepositoryImpl(
    private val api: AuthApi,
    private val sdkInfo: SdkInfoProvider,
) : ConfigRepository {

    /** The last state a use case set; null while nothing failed. */
    var state: SNSSDKState? = null
        private set

    private var config: CountryConfig? = null

    override suspend fun getAgreement(applicantId: String): Agreement = api.getApplicant(applicantId)

    // The agreement to send has no id yet, so the session's applicant is the one that agrees.
    override suspend fun sendAgreement(agreement: Agreement, request: AgreementRequest): Agreement =
        api.sendAgreement(sdkInfo.getApplicantId(), mapOf("agreement" to agreement, "request" to request))

    override fun setState(state: SNSSDKState) {
        Timber.d("SDK state: $state")
        this.state = state
    }

    // Screens read the settings as they start; without them they keep their defaults.
    override suspend fun loadSettings(): Map<String, Any?>? = try {
        getConfig(null).settings
    } catch (e: Exception) {
        Timber.w(e, "Settings not loaded")
        null
    }

    override suspend fun getConfig(applicantId: String?, force: Boolean): CountryConfig {
        config?.takeIf { !force }?.let { return it }
        return api.getConfig(applicantId).also { loaded ->
            config = loaded
            loaded.applicantId?.let { sdkInfo.setApplicantId(it) }
        }
    }
}
