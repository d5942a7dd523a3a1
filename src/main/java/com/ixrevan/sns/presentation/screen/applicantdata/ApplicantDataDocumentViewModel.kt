/*
 * Backs the screen where an applicant edits the personal and document fields of the currently
 * selected document. onDataLoaded fills the country and dial-code maps and the editable field list
 * from the loaded applicant. submitApplicantData validates the edited values and reports errors,
 * or else reloads the applicant and works out which stored values were cleared. It then uploads
 * the changes and finishes the screen on success. The UI should call setPhoneVerified before
 * submitting, because phone validation reads that flag.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.R
import app.domain.upload.UploadApplicantDataUseCase
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.service.analytics.AnalyticsEvent
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.CountryMaskProvider
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.FormField
import com.ixrevan.sns.core.data.model.FormField.DocumentField
import com.ixrevan.sns.core.data.model.FormField.PersonalField
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.domain.ApplicantDataService
import com.ixrevan.sns.core.domain.ApplicantRepository
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.viewmodel.Event
import com.ixrevan.sns.presentation.screen.preview.BaseScreenViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

internal class ApplicantDataDocumentViewModel(
    savedStateHandle: SavedStateHandle,
    applicantDataService: ApplicantDataService,
    applicantRepository: ApplicantRepository,
    configRepository: ConfigRepository,
    private val uploadApplicantDataUseCase: UploadApplicantDataUseCase
) : BaseScreenViewModel(savedStateHandle, applicantDataService, applicantRepository, configRepository) {

    private val _fieldsData = MutableLiveData<List<FieldValue>>()
    private val _errorsData = MutableLiveData<List<FieldError>>()
    private val _countries = MutableLiveData<Map<String, String>>()
    private val _dialCodes = MutableLiveData<Map<String, String>>()
    /**
     * Null means the UI never reported a verification result. Only an explicit false makes phone
     * validation fail, so a null flag passes.
     */
    private var phoneVerified: Boolean? = null

    val config: CountryConfig?
        get() = countryConfig()
    val countries: LiveData<Map<String, String>> = _countries
    val applicantId: String?
        get() = applicantId()
    val errorsData: LiveData<List<FieldError>> = _errorsData
    val fieldsData: LiveData<List<FieldValue>> = _fieldsData
    val dialCodes: LiveData<Map<String, String>> = _dialCodes

    init {
        initData()
    }

    fun setPhoneVerified(verified: Boolean) {
        phoneVerified = verified
    }

    /**
     * If the selected document type is not among the applicant's document items, the screen
     * finishes and returns early, leaving fieldsData unset and the loading flags untouched.
     */
    override fun onDataLoaded(refresh: Boolean) {
        countryConfig()?.also {
            CountryMaskProvider.countryNames(it)?.also {
                _countries.value = it
            }
        }
        countryConfig()?.also {
            CountryMaskProvider.dialCodes(it)?.also {
                _dialCodes.value = it
            }
        }

        val document = applicantData().documents.items.find {
            it.type == selectedDocument().type
        } ?: run {
            finish()
            return
        }

        // Personal fields come first, then document fields, in the document's own order. A value
        // missing from the applicant becomes an empty string, so every field gets an entry.
        val data = ArrayList<FieldValue>()
        document.personalFields?.forEach { field ->
            data.add(FieldValue(field, getFieldValue(applicantData(), field) ?: ""))
        }
        document.documentFields?.forEach { field ->
            data.add(FieldValue(field, findDocumentValue(applicantData(), field) ?: ""))
        }

        _fieldsData.value = data
        loading().value = false
        loaded().value = true
    }

    /**
     * The sequence is walked twice, once for validation and once for splitting, so it must allow
     * more than one iteration.
     */
    fun submitApplicantData(fields: Sequence<FieldValue>) {
        viewModelScope.launch {
            submitting().value = true
            submitted().value = false

            // Each field yields at most one error, its first failing rule, so a field with several
            // problems reports only one.
            val errors = fields
                .mapNotNull { fieldValue ->

                    val errorResId = validateField(fieldValue.field, fieldValue.value) ?: return@mapNotNull null
                    return@mapNotNull FieldError(fieldValue.field, errorResId)
                }.toList()

            // Check errors before send request
            if (errors.isNotEmpty()) {
                // Nothing is sent when any field fails. The UI receives the errors, and submitted
                // still turns true so it can leave the submitting state.
                _errorsData.value = errors
                submitting().value = false
                submitted().value = true
            } else {
                val personalFields = ArrayList<FieldValue>()
                val documentFields = ArrayList<FieldValue>()

                fields.forEach { fieldValue ->
                    if (fieldValue.field is PersonalField) {
                        personalFields.add(fieldValue)
                    } else {
                        documentFields.add(fieldValue)
                    }
                }

                // From here on `fields` names this request map, shadowing the parameter.
                val fields = LinkedHashMap<String, Any>()
                val addresses = LinkedHashMap<String, String>()

                // Only non-empty personal values are sent, and a date of birth is converted to
                // yyyy-MM-dd. Validation has already rejected an unparseable date, so the parse
                // here should succeed. A null result is sent as an empty string. Address fields
                // land both here and in the addresses map below.
                fields.putAll(
                    personalFields
                        .filter { it.value.isNotEmpty() }
                        .map { Pair((it.field as PersonalField).name.key, formatDateOfBirth(it.field, it.value) ?: "") }
                )
                addresses.putAll(
                    personalFields
                        .filter { (it.field as PersonalField).isAddressField && it.value.isNotEmpty() }
                        .map { Pair((it.field as PersonalField).name.key, it.value) }
                )

                // The applicant is fetched again before the unset checks, so those checks compare
                // the form against freshly applied data rather than what was loaded when the
                // screen opened.
                val applicantResult = applicantRepository().execute(ApplicantRepository.ApplicantRequestOptions())
                val loadedApplicant = (applicantResult as? Result.Success)?.data ?: run {
                    errorData().value = Event((applicantResult as Result.Failure).exception)
                    submitting().value = false
                    submitted().value = true
                    return@launch
                }
                applyApplicantData(loadedApplicant)

                // These are optional fields the user emptied while the applicant still holds a
                // value, so the server is asked to unset them. The result is null rather than an
                // empty list when there are none.
                var removeFields = personalFields.filter { field ->
                    isMissingOptional(field.field, applicantData(), field.value)
                }.map { (it.field as PersonalField).name.key }.takeIf { it.isNotEmpty() }

                // This is the same check for required fields, sent separately as core fields to
                // unset.
                val unsetCoreFields = personalFields.filter { field ->
                    isMissingRequired(field.field, applicantData(), field.value)
                }.map { (it.field as PersonalField).name.key }.takeIf { it.isNotEmpty() }

                // Address values are sent as a one-element list under "addresses". The country
                // value is copied into that entry, but only when at least one address field is
                // filled.
                if (addresses.isNotEmpty()) {
                    val countryField = personalFields.find { (it.field as? PersonalField)?.name == FieldName.country }
                    if (countryField != null) {
                        addresses[FieldName.country.key] = countryField.value
                    }

                    fields["addresses"] = listOf(addresses)
                }

                // Document fields are sent as key/value pairs keyed by the field type. Empty
                // values are not filtered out here, unlike personal fields.
                val additionalFields = documentFields.map {
                    Metavalue((it.field as DocumentField).type, it.value)
                }.toList()


                // The analytics event lists the top-level request keys, "addresses" included,
                // followed by the custom field keys.
                val parameters = ArrayList<String>()
                parameters.addAll(fields.keys)
                parameters.addAll(additionalFields.map { it.key })
                SdkCore.analyticsListener?.onEvent(AnalyticsEvent.ApplicantDataSubmit(parameters))

                val result = uploadApplicantDataUseCase.execute(
                    UploadApplicantDataUseCase.Params(
                        fields = fields,
                        unsetFields = removeFields,
                        customFields = additionalFields,
                        unsetCoreFields = unsetCoreFields
                    )
                )
                // On success the screen finishes. On failure the exception is posted as a one-shot
                // event. Either way the submitting flags are reset afterwards.
                if (result is Result.Success) {
                    finish()
                } else if (result is Result.Failure) {
                    errorData().value = Event(result.exception)
                }

                submitting().value = false
                submitted().value = true
            }
        }
    }

    /**
     * Reads the current value for a personal field from the applicant record. Country falls back
     * to the first address's country entry. A stored date of birth that fails to parse shows as
     * empty.
     */
    private fun getFieldValue(applicantData: Agreement, field: PersonalField): String? {
        val personalInfo = applicantData.personalInfo

        return when (field.name) {
            FieldName.firstName -> personalInfo?.firstName
            FieldName.lastName -> personalInfo?.lastName
            FieldName.middleName -> personalInfo?.middleName
            FieldName.tin -> personalInfo?.tin
            FieldName.phone -> applicantData.phone
            FieldName.email -> applicantData.email
            FieldName.dob -> personalInfo?.dob?.let { formatDate(it) }
            FieldName.gender -> personalInfo?.gender
            FieldName.nationality -> personalInfo?.nationality
            // For example, with no top-level country but a first address holding a country entry,
            // that entry's value is shown.
            FieldName.country -> personalInfo?.country ?: personalInfo?.addresses?.firstOrNull()?.get(field.name.key)
            FieldName.stateOfBirth -> personalInfo?.stateOfBirth
            FieldName.placeOfBirth -> personalInfo?.placeOfBirth
            FieldName.countryOfBirth -> personalInfo?.countryOfBirth
            FieldName.legalName -> personalInfo?.legalName
            FieldName.town,
            FieldName.state,
            FieldName.subStreet,
            FieldName.street,
            FieldName.postCode,
            FieldName.flatNumber,
            FieldName.buildingNumber -> personalInfo?.addresses?.firstOrNull()?.get(field.name.key)
        }
    }

    /**
     * Takes the value of the first profile entry whose key equals the field's type, or null if
     * there is none.
     */
    private fun findDocumentValue(applicantData: Agreement, field: DocumentField): String? {
        return applicantData.profile?.find { it.key == field.type }?.value
    }

    /**
     * Returns true only for a required personal field that was submitted empty while the applicant
     * currently holds a non-empty value. For example, a stored last name "Smith" cleared to ""
     * gives true.
     */
    private fun isMissingRequired(
        field: FormField,
        applicantData: Agreement,
        value: String
    ): Boolean {
        if (field !is PersonalField) {
            return false
        }

        return field.isRequired && value.isEmpty() && (getFieldValue(
            applicantData,
            field
        )?.isNotEmpty() ?: false)
    }

    /**
     * Applies the same rule as isMissingRequired but for optional fields, feeding the list of
     * fields to unset.
     */
    private fun isMissingOptional(
        field: FormField,
        applicantData: Agreement,
        value: String
    ): Boolean {
        if (field !is PersonalField) {
            return false
        }

        return field.isOptional && value.isEmpty() && (getFieldValue(
            applicantData,
            field
        )?.isNotEmpty() ?: false)
    }


    /**
     * Returns a string resource id for the error, or null when the value is acceptable.
     */
    private fun validateField(field: FormField, value: String): Int? {
        return when (field) {
            is PersonalField -> validateFieldValue(field, value)
            is DocumentField -> validateDocumentField(field, value)
        }
    }

    /**
     * Document fields use isBlank, so whitespace alone counts as missing. Personal fields use
     * isEmpty.
     */
    private fun validateDocumentField(field: DocumentField, value: String): Int? {
        if (field.isRequired && value.isBlank()) {
            return R.string.error_field_required
        }

        return null
    }

    private fun validateFieldValue(field: PersonalField, value: String): Int? {
        // An enforced phone field fails as required when verification was reported false, even if
        // a number was typed.
        if (field.isEnforced && value.isEmpty() ||
            field.isEnforced && field.name == FieldName.phone && phoneVerified == false
        ) {
            return R.string.error_field_required
        }

        if (field.name == FieldName.dob && value.isNotEmpty()) {
            try {
                // The date is parsed in the default locale's default date style, the same format
                // formatDate produces. Text that does not parse makes the catch below return
                // invalid.
                val date = SimpleDateFormat.getDateInstance().parse(value)
                // The parsed date is midnight of that day, so today passes and any later day is
                // rejected.
                if (date != null && date >= Calendar.getInstance().time) {
                    return R.string.error_field_invalid
                }
            } catch (ex: Exception) {
                return R.string.error_field_invalid
            }
        } else if (field.name == FieldName.email && value.isNotEmpty()) {
            // A non-empty email must match Android's built-in email pattern.
            return if (Patterns.EMAIL_ADDRESS.matcher(value).matches().not()) {
                R.string.error_field_invalid
            } else {
                null
            }
        } else if (field.name == FieldName.phone && value.isNotEmpty()) {
            // This covers non-enforced phone fields, since the enforced case already returned
            // above.
            if (phoneVerified == false) {
                return R.string.error_field_invalid
            }
        }

        return null
    }

    /**
     * Each read builds a new formatter, so no SimpleDateFormat instance is shared between calls.
     */
    private val dateFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Converts the displayed date of birth back to yyyy-MM-dd for upload and returns other fields
     * unchanged. Under an en_US default locale, "Jan 5, 1990" becomes "1990-01-05".
     */
    private fun formatDateOfBirth(field: PersonalField, value: String): String? {
        if (field.name == FieldName.dob) {
            return SimpleDateFormat.getDateInstance()
                .parse(value)
                ?.let { dateFormat.format(it) }
        }

        return value
    }

    /**
     * This is the inverse of formatDateOfBirth: "1990-01-05" becomes "Jan 5, 1990" under en_US.
     * Any parse failure yields null instead of throwing.
     */
    private fun formatDate(value: String): String? {
        try {
            return dateFormat.parse(value)?.let {
                SimpleDateFormat.getDateInstance().format(it)
            }
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * This is a value type with structural equality on field and value, so two lists of FieldValue
     * compare by content.
     */
    class FieldValue(val field: FormField, val value: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FieldValue) return false

            if (field != other.field) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = field.hashCode()
            result = 31 * result + value.hashCode()
            return result
        }

        override fun toString(): String {
            return "ApplicantData(field=$field, value=$value)"
        }
    }
    /**
     * Pairs a field with the string resource id of its validation error, using structural equality
     * on both.
     */
    class FieldError(val field: FormField, val errorCode: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FieldError) return false

            if (field != other.field) return false
            if (errorCode != other.errorCode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = field.hashCode()
            result = 31 * result + errorCode
            return result
        }

        override fun toString(): String {
            return "ApplicantDataError(field=$field, error=$errorCode)"
        }
    }
}
