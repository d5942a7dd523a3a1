/*
 * Sends an agreement through the config repository unless the agreement already has an id, and
 * wraps the outcome in a kotlin Result. Any exception from the send is passed through mapError,
 * which may change the SDK state, before it becomes the failure.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AgreementRequest
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.usecase.mapError

internal class SendAgreementUseCase(private val repository: ConfigRepository) {

    constructor(locator: ServiceLocator) : this(locator.localRepository)

    suspend operator fun invoke(
        agreement: Agreement,
        request: AgreementRequest
    ): Result<Agreement> {
        return try {
            Result.success(
                when {
                    // An agreement with a non-null id is returned as it is, and the repository is
                    // not called.
                    agreement.id != null -> agreement
                    else -> repository.sendAgreement(agreement, request)
                }
            )
        } catch (e: Exception) {
            // mapError returns the same exception, so the caller sees the original error inside
            // the failure.
            Result.failure(mapError(repository, e))
        }
    }

}
