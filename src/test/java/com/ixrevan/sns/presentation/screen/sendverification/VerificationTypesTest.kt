/*
 * Checks how ValidationIdentifierType.fromValue maps raw strings: names match whatever their case,
 * and both an unlisted name and null give UNKNOWN.
 */
package com.ixrevan.sns.presentation.screen.sendverification

import org.junit.Assert.assertEquals
import org.junit.Test

internal class VerificationTypesTest {

    @Test
    fun identifierTypeIgnoresCaseAndFallsBackToUnknown() {
        assertEquals(ValidationIdentifierType.EMAIL, ValidationIdentifierType.fromValue("EMAIL"))
        assertEquals(ValidationIdentifierType.PHONE, ValidationIdentifierType.fromValue("phone"))
        assertEquals(ValidationIdentifierType.UNKNOWN, ValidationIdentifierType.fromValue("sms"))
        assertEquals(ValidationIdentifierType.UNKNOWN, ValidationIdentifierType.fromValue(null))
    }
}
