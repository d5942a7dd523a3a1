package com.ixrevan.sns.core.data.model

/**
 * The state of the SDK as the use cases leave it (ConfigRepository.setState).
 */
internal sealed class SNSSDKState {

    sealed class Failed : SNSSDKState() {
        /** The access token was refused. */
        data object Unauthorized : Failed()
        data class Unknown(val exception: Exception) : Failed()
        data class NetworkError(val exception: Exception) : Failed()
        data class ApplicantNotFound(val exception: Exception) : Failed()
    }
}
