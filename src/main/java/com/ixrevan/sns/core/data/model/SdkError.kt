package com.ixrevan.sns.core.data.model

import java.io.Serializable

/**
 * Why a screen ends the flow; passed to screens in a Bundle.
 */
internal sealed class SdkError : Serializable {
    data object Cancel : SdkError()
    data object Close : SdkError()
    class Failure(val error: Throwable? = null) : SdkError()
}
