/*
 * Uploads each captured image result of a document as its own ID document for the agreement's
 * applicant and returns the server records. The base RemoteIdDocsUseCase supplies documentRepo and
 * calls upload with a resolved country. UploadImagesParams carries the document, an optional
 * country and the results to send.
 */
package app.domain.upload

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.services.repository.remote.RemoteRepository

internal class UploadDocumentImagesUseCase(
    configRepository: ConfigRepository,
    documentRepository: RemoteRepository,
    sdkInfoProvider: SdkInfoProvider
) : RemoteIdDocsUseCase<UploadDocumentImagesUseCase.UploadImagesParams>(
    configRepository, documentRepository, sdkInfoProvider
) {

    constructor(serviceLocator: ServiceLocator) : this(
        configRepository = serviceLocator.localRepository,
        documentRepository = serviceLocator.remoteRepository,
        sdkInfoProvider = serviceLocator.storage
    )

    /**
     * Unlike the video selfie params, it passes the country on to DocumentInfo and adds the list
     * of per-image results.
     */
    class UploadImagesParams(
        document: Document,
        country: String?,
        val results: List<DocumentResult>
    ) : RemoteIdDocsUseCase.DocumentInfo(document, country)

    /**
     * Uploads run one after another in list order, so the returned list matches results index by
     * index. An empty results list makes no request and returns an empty list. requireNotNull
     * throws IllegalArgumentException on the first item if agreement.id is null.
     */
    override suspend fun upload(
        params: UploadImagesParams,
        agreement: Agreement,
        country: String
    ): List<RemoteIdDoc> = params.results.map { documentImage ->
        documentRepo.uploadIdDoc(
            applicantId = requireNotNull(agreement.id),
            country = country,
            file = documentImage.file,
            type = documentImage.type,
            subType = documentImage.subType,
            documentDef = params.document.type
        )
    }

}
