/*
 * Identifier kinds with their lowercase strings. fromValue lowercases with Locale.ROOT, so "Phone"
 * gives PHONE, and null or unmatched text gives UNKNOWN.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import java.util.Locale

enum class ValidationIdentifierType(val value: String) {
    EMAIL("email"),
    PHONE("phone"),
    UNKNOWN("unknown");

    companion object {
        fun fromValue(value: String?): ValidationIdentifierType {
            return ValidationIdentifierType.values()
                .firstOrNull { it.value == value?.lowercase(Locale.ROOT) }
                ?: UNKNOWN
        }
    }
}
