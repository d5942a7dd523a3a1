/*
 * Sends an applicant's edited data to the remote repository in two calls. General fields go
 * through updateApplicantInfo, without core fields and with addresses merged against the stored
 * agreement. Email, phone and the profile metadata, which is the stored profile merged with custom
 * fields, then go through updateApplicant. The result is the agreement returned by the second
 * call.
 */
package app.domain.upload

import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.domain.usecase.UseCase
import com.ixrevan.sns.core.services.repository.remote.RemoteRepository

internal class UploadApplicantDataUseCase(
    configRepository: ConfigRepository,
    private val sessionProvider: SdkInfoProvider,
    private val applicantRepo: RemoteRepository,
) : UseCase<Agreement, UploadApplicantDataUseCase.Params>(configRepository) {

    constructor(serviceLocator: ServiceLocator) : this(
        serviceLocator.localRepository,
        serviceLocator.storage,
        serviceLocator.remoteRepository
    )

    data class Params(
        val fields: Map<String, Any>,
        val unsetFields: List<String>?,
        val customFields: List<Metavalue>,
        val unsetCoreFields: List<String>?,
    )

    override suspend fun run(params: Params): Result<Exception, Agreement> {
        return try {
            val applicantId = sessionProvider.getApplicantId()
            val localAgreement = repository.getAgreement(applicantId)

            // Keys for which FieldName.isCoreField returns true are left out of this field update only; email and
            // phone below still read the unfiltered fields.
            val updateParams = params.fields.filter { !FieldName.isCoreField(it.key) }.toMutableMap()
            // The first submitted address replaces the stored first one; the other stored addresses are kept
            val updateAddresses = (updateParams["addresses"] as? List<*>)?.firstOrNull() as Map<*, *>?
            if (updateAddresses != null) {
                // For example, submitted [A1, A2] and stored [S1, S2, S3] give [A1, S2, S3], so A2
                // is dropped. A first element that is not a map makes the cast throw, which
                // returns a Failure.
                val addresses = mutableListOf<Any>(updateAddresses)
                localAgreement.personalInfo?.addresses?.apply { addresses.addAll(drop(1)) }
                updateParams["addresses"] = addresses
            }

            // This call is not undone if a later step throws.
            applicantRepo.updateApplicantInfo(applicantId, updateParams, params.unsetFields)

            // Stored profile entries, overridden by the custom fields
            val remoteProfile = localAgreement.profile?.map { it.key to it.value }?.toMap()?.toMutableMap() ?: mutableMapOf()
            // A custom field whose key is already stored replaces the stored value.
            params.customFields.forEach { remoteProfile[it.key] = it.value }

            // A value under these keys that is not a String makes the cast throw, which returns a
            // Failure.
            val email = params.fields[FieldName.email.key] as String?
            val phone = params.fields[FieldName.phone.key] as String?
            val metavalues = remoteProfile.map { Metavalue(it.key, it.value) }

            val updatedAgreement = applicantRepo.updateApplicant(applicantId, email, phone, metavalues, params.unsetCoreFields)

            Result.Success(updatedAgreement)
        } catch (e: Exception) {
            // The exception is returned as is, without passing through handleError.
            Result.Failure(e)
        }
    }
}
