package com.ixrevan.sns.core.common

import android.content.Context
import androidx.annotation.StringRes

/**
 * The text of a bundled string resource.
 */
fun Context.getLocalizedString(@StringRes id: Int): CharSequence = getText(id)
