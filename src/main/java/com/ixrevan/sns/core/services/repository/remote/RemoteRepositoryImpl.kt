/*
 * Adapts RemoteRepository calls to UploadDataSource by building the maps the server expects, and
 * caches the documents of one applicant. Only getDocuments fills the cache; the other calls leave
 * it as it is, so a caller that has just changed documents passes force to see the change.
 */
package com.ixrevan.sns.core.services.repository.remote

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.services.repository.remote.upload.UploadDataSource
import java.io.File

/**
 * RemoteRepository over UploadDataSource; keeps the last documents loaded.
 */
internal class RemoteRepositoryImpl(private val uploadDataSource: UploadDataSource) : RemoteRepository {

    /**
     * Applicant id paired with its mapped documents; only one applicant is held, and a load for
     * another replaces it.
     */
    private var documents: Pair<String, List<Document>>? = null

    override suspend fun getDocuments(applicantId: String, force: Boolean): List<Document> {
        // A cache hit needs no force and a matching id; e.g. with "a" cached, a call for "b" goes
        // to the server and replaces the entry.
        documents?.takeIf { !force && it.first == applicantId }?.let { return it.second }
        return uploadDataSource.getDocuments(applicantId).items.map { it.toDocument() }
            .also { documents = applicantId to it }
    }

    override suspend fun loadImage(applicantId: String, imageId: String) =
        uploadDataSource.loadImage(applicantId, imageId)

    /**
     * unsetFields joins the body under the key "unsetFields" only when non-null; a null list
     * leaves fields as given.
     */
    override suspend fun updateApplicantInfo(applicantId: String, fields: Map<String, Any>, unsetFields: List<String>?) =
        uploadDataSource.updateApplicantInfo(applicantId, fields + listOfNotNull(unsetFields?.let { "unsetFields" to it }))

    override suspend fun updateApplicant(
        applicantId: String,
        email: String?,
        phone: String?,
        metadata: List<Metavalue>,
        unsetFields: List<String>?,
    ): Agreement = uploadDataSource.updateApplicant(
        applicantId,
        mapOf("email" to email, "phone" to phone, "metadata" to metadata, "unsetFields" to unsetFields)
    )

    /**
     * documentDef goes as docSetType through its value; null entries such as a missing subType
     * stay in the map.
     */
    override suspend fun uploadIdDoc(
        applicantId: String,
        country: String,
        file: File,
        type: String,
        subType: String?,
        documentDef: DocumentType?,
        requestProperties: Map<String, String>,
    ): RemoteIdDoc = uploadDataSource.uploadIdDoc(
        applicantId,
        mapOf("idDocType" to type, "idDocSubType" to subType, "country" to country, "docSetType" to documentDef?.value),
        file,
        requestProperties,
    )
}
