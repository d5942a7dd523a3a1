package com.ixrevan.sns.core.data.model

/**
 * Why a step ended: the user cancelled it, the host cancelled the action, or it failed.
 */
internal sealed class FinishReason {
    object Cancelled : FinishReason()
    object ActionCancelled : FinishReason()
    /** The server or the connection failed. */
    data class Error(val exception: Exception) : FinishReason()
    /** The step cannot run here, e.g. on an emulator. */
    data class Failure(val exception: Exception) : FinishReason()
}

/**
 * How a step ended, as its view model posts it: a plain step, or an action of the flow with its
 * answer.
 */
internal sealed class FinishResult {
    data class Finished(val reason: FinishReason) : FinishResult()
    data class ActionFinished(
        val actionId: String?,
        val actionType: String?,
        val reason: FinishReason,
        val answer: String?,
    ) : FinishResult()
}
