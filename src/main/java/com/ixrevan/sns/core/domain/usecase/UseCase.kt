package com.ixrevan.sns.core.domain.usecase

import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.domain.model.Result

/**
 * Base class for a use case. [execute] runs [run] and turns any [Exception]
 * into a [Result.Failure] after passing it through [handleError].
 *
 * @param [Type] the return type
 * @param [Params] the input parameters type
 */
abstract internal class UseCase<out Type, in Params>(
    protected val repository: ConfigRepository
) {

    /**
     * Only Exception is caught; Errors and other Throwables reach the caller.
     */
    open suspend fun execute(params: Params): Result<Exception, Type> {
        return try {
            run(params)
        } catch (e: Exception) {
            Result.Failure(handleError(e))
        }
    }

    /**
     * A Failure returned directly by run bypasses handleError.
     */
    abstract suspend fun run(params: Params): Result<Exception, Type>

    protected suspend fun handleError(e: Exception): Exception {
        return mapError(repository, e)
    }

}
