package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.ixrevan.sns.core.common.StringResolver
import kotlinx.parcelize.Parcelize

/**
 * The type of one verification step, as the server names it (e.g. "IDENTITY"). Types the module
 * does not know are kept as they come.
 */
@Parcelize
internal data class DocumentType(val value: String) : Parcelable {

    /** The server's text for the type, or the raw value when it sends none. */
    fun getTitle(resolver: StringResolver): CharSequence = resolver.resolve("sns_step_${value}_title") ?: value

    fun getDescription(resolver: StringResolver): CharSequence? = resolver.resolve("sns_step_${value}_prompt")

    companion object {
        val IDENTITY = DocumentType("IDENTITY")
        val SELFIE = DocumentType("SELFIE")
        val LIVENESS = DocumentType("LIVENESS")
        val PHONE_VERIFICATION = DocumentType("PHONE_VERIFICATION")
        val EMAIL_VERIFICATION = DocumentType("EMAIL_VERIFICATION")
        val APPLICANT_DATA = DocumentType("APPLICANT_DATA")
        val QUESTIONNAIRE = DocumentType("QUESTIONNAIRE")
    }
}

internal fun String.toDocumentType() = DocumentType(this)
