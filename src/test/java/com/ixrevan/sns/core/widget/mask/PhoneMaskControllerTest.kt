package com.ixrevan.sns.core.widget.mask

import android.content.Context
import android.view.ContextThemeWrapper
import com.google.android.material.textfield.TextInputEditText
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.core.ui.country.CountrySelector.Country
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
internal class PhoneMaskControllerTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SNS)
    private val config = CountryConfig(masks = mapOf(
        "GBR" to Mask("44", listOf("#### ######")),
        "USA" to Mask("1", listOf("(###) ###-####")),
    ))
    private val countries = listOf(Country("GBR", "United Kingdom"), Country("USA", "United States"))

    @After
    fun restoreSelector() {
        SdkCore.countrySelector = CountrySelector()
    }

    @Test
    fun typedDigitsFollowTheCountryMaskAndValidityFollowsTheDigitCount() {
        val layout = SNSFlaggedInputLayout(context).apply { addView(TextInputEditText(context)) }
        val validity = mutableListOf<Boolean>()
        val controller = PhoneMaskController(config) { validity += it }
        controller.attach(layout, countries, countries[0])
        val edit = layout.editText!!
        assertEquals("+44 ", edit.text.toString())

        "791112345".forEach { edit.append(it.toString()) }
        assertEquals("+44 7911 12345", edit.text.toString())
        assertEquals(false, validity.last())
        edit.append("6")
        assertEquals("+44 7911 123456", edit.text.toString())
        assertEquals(true, controller.isValid)
        assertEquals("7911123456", controller.pureNumber)
        // The longest pattern bounds the field.
        edit.append("7")
        assertEquals("+44 7911 123456", edit.text.toString())

        // Another country clears the field and brings its own mask.
        SdkCore.countrySelector = object : CountrySelector() {
            override fun show(context: Context, countries: List<Country>, listener: CountrySelectListener) =
                listener.onCountrySelected(countries[1])
        }
        layout.flagView.performClick()
        assertEquals("+1 ", edit.text.toString())
        "202555012".forEach { edit.append(it.toString()) }
        assertEquals("+1 (202) 555-012", edit.text.toString())
        assertEquals(false, validity.last())
        edit.append("3")
        assertEquals("+1 (202) 555-0123", edit.text.toString())
        assertEquals(true, validity.last())
    }
}
