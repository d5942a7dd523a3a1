package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import java.io.File
import kotlinx.parcelize.Parcelize

/**
 * What a capture screen hands back: the image file and the id-document type and side it shows; a
 * video selfie's recording comes with the phrase the applicant read.
 */
@Parcelize
internal data class DocumentResult(
    val file: File,
    val type: String,
    val subType: String? = null,
    val phrase: String? = null,
) : Parcelable
