package com.ixrevan.sns.core.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Settings handed to the capture screens; it carries none of its own yet.
 */
@Parcelize
internal class CommonSettings : Parcelable

internal class CommonSettingsFactory {
    fun create() = CommonSettings()
}
