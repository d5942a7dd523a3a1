package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.domain.usecase.UseCase

/**
 * The session's config (loaded once by the repository), as the status screen and the steps read it.
 */
internal class ApplicantDataService(repository: ConfigRepository) : UseCase<CountryConfig, ApplicantDataService.Params>(repository) {

    constructor(locator: ServiceLocator) : this(locator.localRepository)

    override suspend fun run(params: Params): Result<Exception, CountryConfig> = Result.Success(repository.getConfig(null))

    class Params
}
