/*
 * Turns the view model's field list into input views, keeps each field paired with its view in
 * fieldViews, and reads the views back when the button is pressed. Each time fieldsData emits, the
 * container and fieldViews are rebuilt together, so the errors from errorsData and the values sent
 * by the button follow the same fields in the same order. Country fields show names from the view
 * model's countries map and send codes back. A phone field gets a PhoneMaskController whose
 * validity goes to the view model. Loading and submitting both drive the host's single progress
 * view, so whichever emits last sets it.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.CommonUtils
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.core.common.getLocalizedString
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.FormField
import com.ixrevan.sns.core.data.model.FormField.DocumentField
import com.ixrevan.sns.core.data.model.FormField.PersonalField
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.core.widget.FormFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataDateFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataSelectionCountryFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataSelectionListFieldView
import com.ixrevan.sns.core.widget.SNSApplicantDataTextFieldView
import com.ixrevan.sns.core.widget.SNSPhoneInputLayout
import com.ixrevan.sns.core.widget.mask.PhoneMaskController
import com.ixrevan.sns.presentation.screen.applicantdata.ApplicantDataDocumentViewModel.FieldValue
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel

/**
 * The applicant data step: one field view per field of the step, showing its stored value; the
 * button sends the values to the view model, which shows the errors on their fields or stores them
 * and ends the step.
 */
internal class ApplicantDataFragment : BaseViewModelFragment<ApplicantDataDocumentViewModel>() {

    override val layoutId: Int get() = R.layout.sns_fragment_applicant_data

    /**
     * The arguments hold the document put there by newInstance, and the factory hands them on as
     * the defaults of the SavedStateHandle.
     */
    override val viewModel by viewModels<ApplicantDataDocumentViewModel> {
        ApplicantDataViewModelFactory(this, serviceLocator, arguments)
    }

    /** The shown fields in the step's order, each with its view. */
    private val fieldViews = mutableListOf<Pair<FormField, FormFieldView>>()
    /**
     * Set when a phone field is built, and read by valueOf to tell whether the phone holds any
     * digits.
     */
    private var phoneMask: PhoneMaskController? = null

    /** Country name by code, for the country fields. */
    private val countries: Map<String, String> get() = viewModel.countries.value.orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = view.findViewById<LinearLayout>(R.id.applicantDataFields)
        val submit = view.findViewById<View>(R.id.applicantDataSubmit)

        viewModel.fieldsData.observe(viewLifecycleOwner) { fields ->
            container.removeAllViews()
            // The list is cleared because createFieldView appends every view it builds; without
            // this, the fields from an earlier emission would stay in the list and be submitted
            // again.
            fieldViews.clear()
            fields.forEach { container.addView(createFieldView(it)) }
        }
        // Each field shows only its first error, localized from the error code. A field with no
        // error gets null, which clears any error it showed before.
        viewModel.errorsData.observe(viewLifecycleOwner) { errors ->
            fieldViews.forEach { (field, fieldView) ->
                fieldView.inputLayout?.error = errors.firstOrNull { it.field == field }?.let { getLocalizedText(it.errorCode) }
            }
        }
        viewModel.loading.observe(viewLifecycleOwner) { (activity as? NavigationHost)?.showProgress(it) }
        // The button stays disabled while the values are being sent, so a second tap does not send
        // them again.
        viewModel.submitting().observe(viewLifecycleOwner) {
            submit.isEnabled = !it
            (activity as? NavigationHost)?.showProgress(it)
        }
        submit.setOnClickListener {
            // The values follow the order of fieldViews, which is the order that fieldsData gave.
            val values = fieldViews.map { (field, fieldView) -> FieldValue(field, valueOf(field, fieldView)) }
            viewModel.submitApplicantData(values.asSequence())
        }
    }

    // The view as the field's name implies; document fields are text.
    private fun createFieldView(fieldValue: FieldValue): FormFieldView {
        val context = requireContext()
        val field = fieldValue.field
        // Only personal fields are matched by name; a document field casts to null and gets the
        // text view.
        val view = when ((field as? PersonalField)?.name) {
            FieldName.dob -> SNSApplicantDataDateFieldView(context)
            FieldName.gender -> SNSApplicantDataSelectionListFieldView(context).apply {
                items = resources.getStringArray(R.array.sns_gender_values)
            }
            FieldName.country, FieldName.nationality, FieldName.countryOfBirth ->
                SNSApplicantDataSelectionCountryFieldView(context).apply { items = CountrySelector.Country.fromMap(countries) }
            FieldName.phone -> SNSPhoneInputLayout(context)
            else -> SNSApplicantDataTextFieldView(context)
        }
        // There is no else branch, so FormField has just these two kinds, and a new kind would
        // stop this from compiling.
        val required = when (field) {
            is PersonalField -> field.isEnforced
            is DocumentField -> field.isRequired
        }
        view.setLabel(CommonUtils.markRequired(labelOf(field), context, required))
        // A country field shows the name stored for the code. A code that is not in the map, or a
        // map that is not loaded yet, shows the code itself.
        when (view) {
            is SNSApplicantDataSelectionCountryFieldView -> view.value = countries[fieldValue.value] ?: fieldValue.value
            is SNSPhoneInputLayout -> attachPhoneMask(view, fieldValue.value)
            else -> view.value = fieldValue.value
        }
        fieldViews += field to view
        return view
    }

    // The mask's validity is the phone check of the view model. The stored number picks its
    // country by its dial code, else the config's country is preselected.
    private fun attachPhoneMask(view: SNSPhoneInputLayout, number: String) {
        // Without a config, no mask is attached and the number is not shown; valueOf then sends
        // this phone as empty.
        val config = viewModel.config ?: return
        val dialCodes = viewModel.dialCodes.value.orEmpty()
        // With dial codes {A to 44} and the number +447…, A is picked. An empty or unmatched
        // number takes config.selectedCountry. The first entry that matches wins, so map order
        // decides between codes where one is a prefix of the other.
        val code = dialCodes.entries.firstOrNull { number.startsWith("+${it.value}") }?.key ?: config.selectedCountry
        val options = CountrySelector.Country.fromMap(countries)
        phoneMask = PhoneMaskController(config) { viewModel.setPhoneVerified(it) }
            .also { it.attach(view.phoneInputLayout, options, options.firstOrNull { c -> c.code == code }) }
        view.value = number
    }

    // Countries go back to their codes; a phone without digits is empty, else sent without spaces.
    private fun valueOf(field: FormField, view: FormFieldView): String {
        val text = view.value.orEmpty()
        return when {
            // This is a reverse lookup by name, and the first code with that name wins. Text that
            // matches no name is sent as typed.
            view is SNSApplicantDataSelectionCountryFieldView -> countries.entries.firstOrNull { it.value == text }?.key ?: text
            // For example, "+44 20 1234" is sent as "+44201234". A null mask counts as no digits,
            // so the value is empty.
            view is SNSPhoneInputLayout -> if (phoneMask?.pureNumber.isNullOrEmpty()) "" else text.filterNot { it.isWhitespace() }
            else -> text
        }
    }

    /** The server's or the bundled text `sns_data_field_<key>`, else the key itself. */
    private fun labelOf(field: FormField): CharSequence {
        val key = when (field) {
            is PersonalField -> field.name.key
            is DocumentField -> field.type
        }
        val textKey = "sns_data_field_$key"
        // A key k looks up sns_data_field_k. When the lookup gives back that same string, there is
        // no text, and k itself becomes the label.
        return requireContext().getLocalizedString(textKey).takeUnless { it == textKey } ?: key
    }

    companion object {
        fun newInstance(document: Document) = ApplicantDataFragment().apply {
            // The document goes under BaseScreenViewModel's key, and from there it reaches the
            // view model's SavedStateHandle through the factory.
            arguments = bundleOf(BaseScreenViewModel.ARGS_DOCUMENT to document)
        }
    }
}
