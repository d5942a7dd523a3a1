package com.ixrevan.sns.core.data.model

/**
 * The side of an identity document a picture shows; [value] is the id-document subtype it is
 * uploaded as.
 */
internal enum class IdentitySide(val value: String) {
    Front("FRONT_SIDE"),
    Back("BACK_SIDE"),
}
