package com.ixrevan.sns.core.data.model

import com.ixrevan.sns.core.data.model.remote.Mask

/**
 * What `GET config` returns for the session's applicant.
 */
internal data class CountryConfig(
    val applicantId: String? = null,
    /** Flow options, e.g. skipApprovedScreen, downscaleImages. */
    val options: Map<String, Any?>? = null,
    /** UI settings, e.g. minimalisticUi; keys may nest. */
    val settings: Map<String, Any?>? = null,
    /** ISO3 code to country name. */
    val countries: Map<String, String>? = null,
    val selectedCountry: String? = null,
    /** Texts by key, for ServiceLocator.strings. */
    val strings: Map<String, String>? = null,
    /** Error texts by the server's error code, for ServiceLocator.errorCodeMaps. */
    val errorCodes: Map<String, String>? = null,
    /** The terms the applicant agrees to, for ServiceLocator.requiredDocs. */
    val requiredDocs: AgreementRequest? = null,
    /** Phone masks by country code (ISO3). */
    val masks: Map<String, Mask>? = null,
)
