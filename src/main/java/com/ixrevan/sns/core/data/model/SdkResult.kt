package com.ixrevan.sns.core.data.model

import java.io.Serializable

/**
 * How the SDK ended, handed back to the host in the activity result (SNSAppActivity.EXTRA_RESULT).
 */
internal sealed class SdkResult : Serializable {
    /** The user left the flow. */
    data object Cancelled : SdkResult()
    class Failure(val error: Throwable? = null) : SdkResult()
}
