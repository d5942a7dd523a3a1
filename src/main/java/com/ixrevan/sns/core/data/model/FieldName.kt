package com.ixrevan.sns.core.data.model

/**
 * The keys of the applicant's own fields, as the server names them.
 */
@Suppress("EnumEntryName")
internal enum class FieldName {
    firstName, lastName, middleName, legalName, tin, dob, gender, placeOfBirth, countryOfBirth,
    stateOfBirth, nationality, country, email, phone,
    town, state, street, subStreet, postCode, flatNumber, buildingNumber;

    val key: String get() = name

    companion object {
        /** Email and phone live on the applicant itself, not in its personal info. */
        fun isCoreField(key: String) = key == email.key || key == phone.key
    }
}
