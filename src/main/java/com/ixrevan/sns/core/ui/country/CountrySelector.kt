package com.ixrevan.sns.core.ui.country

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.Collator

/**
 * Lets the user pick a country for country and phone fields. The default shows the names in a
 * dialog list; a host subclasses it for its own picker.
 */
open class CountrySelector {

    data class Country(val code: String, val name: String) {
        companion object {
            /** The server's code → name map, ordered by name as the user reads it. */
            fun fromMap(map: Map<String, String>): List<Country> {
                val collator = Collator.getInstance()
                return map.map { (code, name) -> Country(code, name) }.sortedWith(compareBy(collator) { it.name })
            }
        }
    }

    interface CountrySelectListener {
        fun onCountrySelected(country: Country)
    }

    open fun show(context: Context, countries: List<Country>, listener: CountrySelectListener) {
        MaterialAlertDialogBuilder(context)
            .setItems(countries.map { it.name }.toTypedArray()) { _, which -> listener.onCountrySelected(countries[which]) }
            .show()
    }
}
