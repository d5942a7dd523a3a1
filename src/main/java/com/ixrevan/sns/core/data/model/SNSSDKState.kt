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

    /** A flow action (e.g. liveness face enrollment) has ended; payload holds its finish reason. */
    data class ActionCompleted(
        val actionId: String?,
        val type: FlowActionType,
        val answer: String?,
        val payload: Map<String, Any?>,
    ) : SNSSDKState()
}
