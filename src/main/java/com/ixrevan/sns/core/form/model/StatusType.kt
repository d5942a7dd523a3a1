package com.ixrevan.sns.core.form.model

import java.util.Locale

/**
 * The status of a verification: code sent, code right, attempts used up, code wrong.
 */
internal enum class StatusType {
    CREATED, VERIFIED, REJECTED, RETRY, UNKNOWN;

    companion object {
        /** Case is ignored; a null or unknown value gives UNKNOWN. */
        fun fromValue(value: String?): StatusType =
            values().firstOrNull { it.name == value?.uppercase(Locale.ROOT) } ?: UNKNOWN
    }
}
