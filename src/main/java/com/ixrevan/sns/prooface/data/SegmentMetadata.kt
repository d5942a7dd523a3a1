package com.ixrevan.sns.prooface.data

import org.json.JSONObject

/**
 * What goes with each segment's image: who sends it, the frame and the face found in it, and the
 * session once, when it is ready.
 */
internal data class SegmentMetadata(
    val sdk: String,
    /** The access token of the session. */
    val token: String,
    val device: String,
    /** The size of the frame's face crop. */
    val frameWidth: Int,
    val frameHeight: Int,
    /** The camera: "user" is the front one. */
    val facing: String,
    val timestamp: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val face: FaceInfo,
    val session: ApplicantSession?,
)

/** Where the face is in the frame, as the frame processor gives it (JSON). */
internal data class FaceInfo(val data: String)

/**
 * The applicant's calibration segments, sent once with a segment when [isReady].
 */
internal data class ApplicantSession(
    val applicantId: String?,
    val segments: ArrayList<Int>,
    val isReady: Boolean = false,
) {
    companion object {
        /** A session with nothing to calibrate, ready to send. */
        fun create() = ApplicantSession(applicantId = null, segments = arrayListOf(), isReady = true)
    }
}

/** The text frame that carries one segment (Base64) to the server. */
internal fun segmentMessageOf(payload: String): String =
    JSONObject().put("type", "segment").put("payload", payload).toString()
