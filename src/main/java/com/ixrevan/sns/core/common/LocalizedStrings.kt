package com.ixrevan.sns.core.common

import android.content.Context
import androidx.annotation.StringRes

/**
 * The text of a bundled string resource.
 */
fun Context.getLocalizedString(@StringRes id: Int): CharSequence = getText(id)

/**
 * The text of the bundled string named [key], or the key itself when there is none (a host's
 * support item may give its text directly).
 */
fun Context.getLocalizedString(key: String): CharSequence {
    val id = resources.getIdentifier(key, "string", packageName)
    return if (id == 0) key else getText(id)
}
