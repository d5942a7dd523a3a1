package com.ixrevan.sns.core.data.model

import android.content.Context
import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.ixrevan.sns.core.common.StringResolver
import com.ixrevan.sns.core.common.getLocalizedString
import kotlinx.parcelize.Parcelize

/**
 * The type of one verification step, as the server names it (e.g. "IDENTITY"). Types the module
 * does not know are kept as they come. In JSON it is the plain string.
 */
@Parcelize
@JsonAdapter(DocumentType.JsonForm::class)
internal data class DocumentType(val value: String) : Parcelable {

    /** The server's text for the type, or the raw value when it sends none. */
    fun getTitle(resolver: StringResolver): CharSequence = resolver.get("sns_step_${value}_title") ?: value

    fun getDescription(resolver: StringResolver): CharSequence? = resolver.get("sns_step_${value}_prompt")

    class JsonForm : TypeAdapter<DocumentType>() {
        override fun write(out: JsonWriter, type: DocumentType?) {
            out.value(type?.value)
        }

        override fun read(reader: JsonReader) = DocumentType(reader.nextString())
    }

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

/** The type's title: the server's text, else a bundled one, else the raw value. */
internal fun DocumentType.getTitle(context: Context): CharSequence =
    "sns_step_${value}_title".let { key -> context.getLocalizedString(key).takeIf { it != key } ?: value }
