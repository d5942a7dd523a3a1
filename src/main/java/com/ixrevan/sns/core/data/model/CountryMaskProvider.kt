package com.ixrevan.sns.core.data.model

import com.ixrevan.sns.core.data.model.remote.Mask

/**
 * Reads the country-dependent parts of the config for the fields that use them.
 */
internal object CountryMaskProvider {

    /** The phone masks by country code, or null when the config has none. */
    fun masks(config: CountryConfig): Map<String, Mask>? = config.masks

    /** The countries that the country fields offer: name by country code. */
    fun countryNames(config: CountryConfig): Map<String, String>? = config.countries

    /** The phone field's dial codes by country code, to find a stored number's country. */
    fun dialCodes(config: CountryConfig): Map<String, String>? =
        config.masks?.mapNotNull { (code, mask) -> mask.countryCode?.let { code to it } }?.toMap()
}

/** The config's country names by country code, as the phone field offers them. */
internal fun CountryConfig.countryNames(): Map<String, String>? = CountryMaskProvider.countryNames(this)
