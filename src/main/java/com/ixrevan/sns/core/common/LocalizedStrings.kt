package com.ixrevan.sns.core.common

import android.content.Context
import androidx.annotation.StringRes
import com.ixrevan.sns.core.ServiceLocator

/**
 * The server's text for the string resource, else the bundled text: the rule of
 * ServiceLocator.resourceStrings, read through this context, as the locator holds its own only weakly.
 */
internal fun Context.getLocalizedString(@StringRes id: Int): CharSequence =
    ServiceLocator.current?.stringRepository?.get(resources.getResourceEntryName(id)) ?: getText(id)

/**
 * The server's text for [key], else the bundled string named [key], else the key itself (a host's
 * support item may give its text directly).
 */
internal fun Context.getLocalizedString(key: String): CharSequence {
    ServiceLocator.current?.stringRepository?.get(key)?.let { return it }
    val id = resources.getIdentifier(key, "string", packageName)
    return if (id == 0) key else getText(id)
}
