package com.ixrevan.sns.presentation.screen.sendverification

import com.ixrevan.sns.core.form.model.StatusType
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

    @Test
    fun statusTypeIgnoresCaseAndFallsBackToUnknown() {
        assertEquals(StatusType.VERIFIED, StatusType.fromValue("verified"))
        assertEquals(StatusType.RETRY, StatusType.fromValue("Retry"))
        assertEquals(StatusType.UNKNOWN, StatusType.fromValue("expired"))
        assertEquals(StatusType.UNKNOWN, StatusType.fromValue(null))
    }
}
