/*
 * Tests how PhoneMaskController formats a phone field as digits are typed one at a time. The
 * config gives one country, GBR, with code 44 and one pattern, where each # takes a digit and the
 * mask puts in the space; the controller reports validity both through its lambda and through
 * isValid.
 */
package com.ixrevan.sns.core.widget.mask

import android.view.ContextThemeWrapper
import com.google.android.material.textfield.TextInputEditText
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.ui.country.CountrySelector.Country
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
internal class PhoneMaskControllerTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SNS)
    private val config = CountryConfig(masks = mapOf("GBR" to Mask("44", listOf("#### ######"))))
    private val countries = listOf(Country("GBR", "United Kingdom"))

    @Test
    fun typedDigitsFollowTheCountryMaskAndValidityFollowsTheDigitCount() {
        val layout = SNSFlaggedInputLayout(context).apply { addView(TextInputEditText(context)) }
        val validity = mutableListOf<Boolean>()
        // Each validity report is appended, so the last element is the latest state.
        val controller = PhoneMaskController(config) { validity += it }
        controller.attach(layout, countries, countries[0])
        val edit = layout.editText!!
        // Attaching fills in the country's code and a space before any digit is typed.
        assertEquals("+44 ", edit.text.toString())

        "791112345".forEach { edit.append(it.toString()) }
        assertEquals("+44 7911 12345", edit.text.toString())
        // Nine digits leave the ten-digit pattern short, so the number is not valid yet.
        assertEquals(false, validity.last())
        edit.append("6")
        assertEquals("+44 7911 123456", edit.text.toString())
        assertEquals(true, controller.isValid)
        // pureNumber holds only the typed digits: no code, plus sign or spaces.
        assertEquals("7911123456", controller.pureNumber)
        // The longest pattern bounds the field.
        edit.append("7")
        assertEquals("+44 7911 123456", edit.text.toString())
    }
}
