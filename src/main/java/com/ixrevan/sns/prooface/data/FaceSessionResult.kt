package com.ixrevan.sns.prooface.data

/**
 * The liveness session as a server event gives it: the segment to send next and its key (Base64)
 * when a session starts, or the answer when it ends.
 */
internal data class FaceSessionResult(
    val segment: Int? = null,
    val key: String? = null,
    val skipCalibration: Boolean? = null,
    /** A review answer, e.g. "GREEN". */
    val answer: String? = null,
    /** Whether the host may continue after the answer (see SdkCore.actionResultHandler). */
    val ignored: Boolean? = null,
)
