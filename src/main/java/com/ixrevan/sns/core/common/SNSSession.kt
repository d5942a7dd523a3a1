package com.ixrevan.sns.core.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The server session the SDK runs in: the server's base URL (ending in '/'), the access token that
 * identifies the applicant, and the verification flow's name.
 */
@Parcelize
internal data class SNSSession(
    val url: String,
    var accessToken: String,
    val flowName: String? = null,
) : Parcelable
