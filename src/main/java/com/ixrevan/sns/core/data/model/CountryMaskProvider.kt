package com.ixrevan.sns.core.data.model

import com.ixrevan.sns.core.data.model.remote.Mask

/**
 * Reads the country-dependent parts of the config for the fields that use them.
 */
internal object CountryMaskProvider {

    /** The phone masks by country code, or null when the config has none. */
    fun masks(config: CountryConfig): Map<String, Mask>? = config.masks
}
