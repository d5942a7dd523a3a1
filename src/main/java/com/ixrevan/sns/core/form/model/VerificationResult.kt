package com.ixrevan.sns.core.form.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The server's state of one phone or e-mail verification: where the code went, how long it is,
 * when it may be sent again (seconds), and the status (see [StatusType]).
 */
@Parcelize
internal data class VerificationResult(
    val id: String?,
    val method: String?,
    val identifier: String?,
    val codeLength: Int?,
    val resendDelay: Long?,
    val status: String?,
) : Parcelable
