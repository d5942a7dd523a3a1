/*
 * Uploads one recorded video selfie file, together with its spoken phrase, as a single ID
 * document. The base RemoteIdDocsUseCase supplies documentRepo and sessionProvider and calls
 * upload with a resolved country. The ID document type comes from the agreement when it lists one.
 */
package app.domain.upload

import com.ixrevan.sns.core.common.toHeaderValue
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.services.repository.remote.RemoteRepository
import java.io.File

internal class UploadDocumentVideoSelfieUseCase(
    configRepository: ConfigRepository,
    documentRepository: RemoteRepository,
    sdkInfoProvider: SdkInfoProvider
) : RemoteIdDocsUseCase<UploadDocumentVideoSelfieUseCase.UploadVideoSelfieParams>(
    configRepository, documentRepository, sdkInfoProvider
) {

    constructor(serviceLocator: ServiceLocator) : this(
        configRepository = serviceLocator.localRepository,
        documentRepository = serviceLocator.remoteRepository,
        sdkInfoProvider = serviceLocator.storage
    )

    /**
     * No country is passed to DocumentInfo here, only the document, the video file and the phrase.
     */
    class UploadVideoSelfieParams(
        document: Document,
        val file: File,
        val phrase: String
    ) : RemoteIdDocsUseCase.DocumentInfo(document)

    override suspend fun upload(
        params: UploadVideoSelfieParams,
        agreement: Agreement,
        country: String
    ): List<RemoteIdDoc> {
        // The applicant ID comes from the session, not from agreement.id as in the image upload.
        val applicantId = sessionProvider.getApplicantId()
        // Takes the first ID document type the agreement lists for this document. If the list is
        // empty or that entry's idDocType is null, it falls back to DocumentType.SELFIE's value.
        val type = agreement.getIdDocTypes(params.document.type).firstOrNull()?.idDocType
            ?: DocumentType.SELFIE.value
        // The phrase travels as a request header, passed through toHeaderValue() first.
        val requestProperties = mapOf(
            "X-Video-Selfie-Phrase" to params.phrase.toHeaderValue()
        )
        // Unlike the image upload, no subType or documentDef is sent, and the single result is
        // wrapped in a one-item list.
        return listOf(
            documentRepo.uploadIdDoc(
                applicantId = applicantId,
                country = country,
                file = params.file,
                type = type,
                requestProperties = requestProperties
            )
        )
    }
}
