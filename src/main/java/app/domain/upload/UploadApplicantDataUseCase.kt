package app.domain.upload

import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.f_2
import com.ixrevan.sns.core.data.model.remote.Metavalue

internal class UploadApplicantDataUseCase(
    configRepository: com.ixrevan.sns.core.o.d.c.a,
    private val sessionProvider: com.ixrevan.sns.core.o.d.e.b_2,
    private val applicantRepo: com.ixrevan.sns.core.o.d.a.b_2,
) : com.ixrevan.sns.core.p.r.b_2<UploadApplicantDataUseCase.Params, com.ixrevan.sns.core.p.s.a<Exception, f_2>>(configRepository) {

    constructor(serviceLocator: com.ixrevan.sns.core.m_2) : this(
        serviceLocator.m(),
        serviceLocator.y(),
        serviceLocator.i()
    )

    data class Params(
        val fields: Map<String, Any>,
        val unsetFields: List<String>?,
        val customFields: List<Metavalue>,
        val unsetCoreFields: List<String>?,
    )

    override suspend fun e(params: Params): com.ixrevan.sns.core.p.s.a<Exception, f_2> {
        return try {
            val applicantId = sessionProvider.e()
            val localAgreement = a().b(applicantId)

            // Keys for which m_2.a returns true are left out of this field update only; email and
            // phone below still read the unfiltered fields.
            val updateParams = params.fields.filter { !com.ixrevan.sns.core.data.model.m_2.a(it.key) }.toMutableMap()
            // The first submitted address replaces the stored first one; the other stored addresses are kept
            val updateAddresses = (updateParams["addresses"] as? List<*>)?.firstOrNull() as Map<*, *>?
            if (updateAddresses != null) {
                val addresses = mutableListOf<Any>(updateAddresses)
                localAgreement.i()?.a()?.apply { addresses.addAll(drop(1)) }
                updateParams["addresses"] = addresses
            }

            // This call has already completed if a later step throws and the result becomes a
            // failure.
            applicantRepo.j(applicantId, updateParams, params.unsetFields)

            // Stored profile entries, overridden by the custom fields
            val remoteProfile = localAgreement.l()?.map { it.a() to it.b() }?.toMap()?.toMutableMap() ?: mutableMapOf()
            // A custom field with the same key as a stored entry replaces its value; new keys are
            // added.
            params.customFields.forEach { remoteProfile[it.key] = it.value }

            // Null when absent; a value that is not a String throws and is returned as a failure.
            val email = params.fields[FieldName.email.c()] as String?
            val phone = params.fields[FieldName.phone.c()] as String?
            val metavalues = remoteProfile.map { Metavalue(it.key, it.value) }

            val updatedAgreement = applicantRepo.i(applicantId, email, phone, metavalues, params.unsetCoreFields)

            com.ixrevan.sns.core.p.s.a.b_2(updatedAgreement)
        } catch (e: Exception) {
            com.ixrevan.sns.core.p.s.a.a_2(e)
        }
    }
}
