package com.ixrevan.sns.core.data.model

/** The config's country names by country code, as the phone field offers them. */
internal fun CountryConfig.countryNames(): Map<String, String>? = countries
