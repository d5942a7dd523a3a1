package app.domain.upload

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.f_2
import com.ixrevan.sns.core.data.model.k_2
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.m_2

/**
 * Uploads each captured image of one document and returns the server record for each, in the same
 * order as the images.
 */
internal class UploadDocumentImagesUseCase(
    configRepository: com.ixrevan.sns.core.o.d.c.a,
    documentRepository: com.ixrevan.sns.core.o.d.a.b_2,
    sdkInfoProvider: com.ixrevan.sns.core.o.d.e.b_2
) : RemoteIdDocsUseCase<UploadDocumentImagesUseCase.UploadImagesParams>(
    configRepository, documentRepository, sdkInfoProvider
) {

    constructor(m: m_2) : this(
        configRepository = m.m(),
        documentRepository = m.i(),
        sdkInfoProvider = m.y()
    )

    class UploadImagesParams(
        document: Document,
        country: String?,
        val results: List<k_2>
    ) : RemoteIdDocsUseCase.DocumentInfo(document, country)

    /**
     * Requests run one after another. An empty results list sends nothing and returns an empty
     * list.
     */
    override suspend fun upload(
        params: UploadImagesParams,
        agreement: f_2,
        flowName: String
    ): List<RemoteIdDoc> = params.results.map { documentImage ->
        documentRepo.a(
            applicantId = agreement.g(),
            flowName = flowName,
            file = documentImage.d(),
            type = documentImage.f(),
            subType = documentImage.e(),
            documentDef = params.document.type
        )
    }

}
