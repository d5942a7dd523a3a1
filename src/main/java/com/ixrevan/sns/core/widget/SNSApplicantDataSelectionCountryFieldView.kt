/*
 * Turns a text field into a country chooser. Tapping or focusing the edit text opens the shared
 * country selector over `items`. The chosen country's name is written into the edit text. If the
 * input layout is an `SNSFlaggedInputLayout`, that country's flag also goes into its flag view.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.R.style as DefStyles
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.ui.country.CountryFlags
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.core.service.icons.IconResolver

/**
 * Страна
 *
 * Selection of the country occurs after clicking on this view by displaying the country selector.
 */
class SNSApplicantDataSelectionCountryFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.selectionFieldViewStyle,
    defStyleRes: Int = DefStyles.countrySelectionFieldView
) : SNSApplicantDataTextFieldView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Countries
     *
     * The list of countries for selection.
     */
    var items: List<CountrySelector.Country> = listOf()

    init {
        // The click and focus listeners share this one Runnable, so both paths open the same
        // picker.
        val r = Runnable { showCountryPicker(context, this) }

        inputLayout?.let { layout ->

            layout.endIconDrawable = SdkCore.iconResolver.resolve(context, IconResolver.IconType.MORE.key)

            layout.editText?.setOnClickListener { r.run() }
            layout.editText?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) r.run() }
            // With no key listener the keyboard cannot change the text, so the value only changes
            // through the picker.
            layout.editText?.keyListener = null
        }
    }

    private fun showCountryPicker(context: Context, fieldView: SNSApplicantDataSelectionCountryFieldView) {

        // `items` is read each time the picker opens, so a list set after construction is still
        // used.
        SdkCore.countrySelector.show(context, fieldView.items, object : CountrySelector.CountrySelectListener {
            override fun onCountrySelected(country: CountrySelector.Country) { // take country which was selected
                // Only the country name is kept in the field.
                fieldView.inputLayout?.editText?.setText(country.name)
                (fieldView.inputLayout as? SNSFlaggedInputLayout)?.flagView?.let { flagView ->
                    flagView.setImageDrawable(CountryFlags.flagFor(country, flagView.context))
                }
            }
        })
    }
}
