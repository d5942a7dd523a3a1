/*
 * Updates the SDK state in the config repository to match the kind of failure and returns the
 * exception unchanged. API errors also go to the global error handler.
 */
package com.ixrevan.sns.core.domain.usecase

import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.data.model.ApiException
import com.ixrevan.sns.core.data.model.ApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import timber.log.Timber
import java.net.HttpURLConnection

internal fun mapError(repository: ConfigRepository, e: Exception): Exception {
    when {
        // Only ApiException subtypes reach SdkCore.errorHandler. Other exceptions update the state
        // or pass through untouched.
        e is ApiException -> when (e) {
            is ApiException.HttpException -> {
                repository.setState(
                    when (e.code) {
                        // Status 401 maps to Unauthorized, and every other HTTP code maps to
                        // Unknown.
                        HttpURLConnection.HTTP_UNAUTHORIZED -> SNSSDKState.Failed.Unauthorized
                        else -> SNSSDKState.Failed.Unknown(e)
                    }
                )
            }
            is ApiException.ServerException -> {
                repository.setState(SNSSDKState.Failed.Unknown(e))
            }
            is ApiException.NetworkException -> {
                repository.setState(SNSSDKState.Failed.NetworkError(e))
            }
        }.also {
            // An exception thrown by the handler is logged at debug level and dropped, so mapping
            // still returns the original error.
            try {
                SdkCore.errorHandler?.onError(e)
            } catch (e: Exception) {
                Timber.d(e)
            }
        }
        e is ApplicantNotFoundException -> repository.setState(SNSSDKState.Failed.ApplicantNotFound(e))
    }

    // The caller always gets back the input exception itself.
    return e
}
