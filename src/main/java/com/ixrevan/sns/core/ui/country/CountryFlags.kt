package com.ixrevan.sns.core.ui.country

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.ixrevan.sns.core.ui.country.CountrySelector.Country
import java.util.Locale

/**
 * Finds a country's flag among the bundled drawables.
 */
internal object CountryFlags {

    /** The `sns_flag_<code>` drawable, or null when none is bundled for the country. */
    fun flagFor(country: Country, context: Context): Drawable? {
        val name = "sns_flag_${country.code.lowercase(Locale.ROOT)}"
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else AppCompatResources.getDrawable(context, id)
    }
}
