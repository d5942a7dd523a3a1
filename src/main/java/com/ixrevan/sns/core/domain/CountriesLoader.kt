package com.ixrevan.sns.core.domain

import com.google.gson.Gson
import com.ixrevan.sns.core.data.source.config.ConfigRepository

/**
 * The countries that a phone field offers (code → name) and the code to preselect.
 */
internal data class CountriesData(val countries: Map<String, String>?, val selectedCode: String?)

/**
 * Loads the countries from the session's config. The config comes parsed and holds the flow's
 * countries, so the parser and the flow name that callers hand in are not needed for it.
 */
@Suppress("UNUSED_PARAMETER")
internal class CountriesLoader(
    private val configRepository: ConfigRepository,
    gson: Gson,
    flowName: String?
) {

    suspend fun load(): Result<CountriesData> = runCatching {
        configRepository.getConfig(null).let { CountriesData(it.countries, it.selectedCountry) }
    }
}
