/*
 * A use case that asks the ConfigRepository for the Agreement of the applicant whose id the
 * SdkInfoProvider holds. ConfigRepositoryImpl stores that id when it loads the config, so the
 * config must be loaded before this runs.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.domain.usecase.UseCase

/**
 * Loads the session's applicant record from the server.
 */
internal class ApplicantRepository(
    repository: ConfigRepository,
    private val sdkInfo: SdkInfoProvider,
) : UseCase<Agreement, ApplicantRepository.ApplicantRequestOptions>(repository) {

    /**
     * The locator's storage serves as the SdkInfoProvider that supplies the applicant id.
     */
    constructor(locator: ServiceLocator) : this(locator.localRepository, locator.storage)

    override suspend fun run(params: ApplicantRequestOptions): Result<Exception, Agreement> =
        Result.Success(repository.getAgreement(sdkInfo.getApplicantId()))

    class ApplicantRequestOptions
}
