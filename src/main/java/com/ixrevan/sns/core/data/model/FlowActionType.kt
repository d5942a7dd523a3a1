package com.ixrevan.sns.core.data.model

/**
 * The kinds of flow actions, by the type name the host gives.
 */
internal enum class FlowActionType(val value: String) {
    FaceEnrollment("faceEnrollment");

    companion object {
        /** Null for a null or unknown name. */
        fun fromValue(value: String?): FlowActionType? = values().firstOrNull { it.value == value }
    }
}
