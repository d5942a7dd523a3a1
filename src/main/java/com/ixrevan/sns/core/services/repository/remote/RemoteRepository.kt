package com.ixrevan.sns.core.services.repository.remote

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import java.io.File

/**
 * The applicant's documents, images and data on the server.
 */
internal interface RemoteRepository {

    /** Kept after the first load; force loads them again. */
    suspend fun getDocuments(applicantId: String, force: Boolean): List<Document>

    suspend fun loadImage(applicantId: String, imageId: String): ByteArray

    /** Sets the fields of the applicant's personal info and removes unsetFields. */
    suspend fun updateApplicantInfo(applicantId: String, fields: Map<String, Any>, unsetFields: List<String>?)

    /** Sets email and phone where given, replaces the profile with metadata, removes unsetFields. */
    suspend fun updateApplicant(
        applicantId: String,
        email: String?,
        phone: String?,
        metadata: List<Metavalue>,
        unsetFields: List<String>?,
    ): Agreement

    /**
     * Uploads one image or video of a document under the country that the use cases resolve;
     * documentDef is the step it belongs to, when the type alone does not tell;
     * requestProperties go as request headers.
     */
    suspend fun uploadIdDoc(
        applicantId: String,
        country: String,
        file: File,
        type: String,
        subType: String? = null,
        documentDef: DocumentType? = null,
        requestProperties: Map<String, String> = emptyMap(),
    ): RemoteIdDoc
}
