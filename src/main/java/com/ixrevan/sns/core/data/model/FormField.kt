package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * One field of the applicant data step, as the step's required document lists it: a field of the
 * applicant's own data, or a custom (document) field kept in the applicant's profile.
 */
internal sealed class FormField {

    /**
     * A field of the applicant's own data. An enforced field cannot be sent empty; a cleared field
     * is unset on the applicant when it is required, in the personal info when it is not.
     */
    data class PersonalField(
        val name: FieldName = FieldName.firstName,
        @SerializedName("required") val isRequired: Boolean = false,
        @SerializedName("enforced") val isEnforced: Boolean = false,
    ) : FormField() {

        val isOptional: Boolean get() = !isRequired

        /** Kept in the applicant's first address. */
        val isAddressField: Boolean get() = name in ADDRESS_FIELDS
    }

    /** A custom field, sent as the profile entry keyed by [type]. */
    data class DocumentField(
        val type: String = "",
        @SerializedName("required") val isRequired: Boolean = false,
    ) : FormField()

    private companion object {
        val ADDRESS_FIELDS = setOf(
            FieldName.town, FieldName.state, FieldName.street, FieldName.subStreet,
            FieldName.postCode, FieldName.flatNumber, FieldName.buildingNumber,
        )
    }
}
