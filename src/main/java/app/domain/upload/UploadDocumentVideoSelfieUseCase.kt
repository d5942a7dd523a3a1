package app.domain.upload

import com.ixrevan.sns.core.common.e0
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.f_2
import com.ixrevan.sns.core.data.model.n_2
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.m_2
import java.io.File

internal class UploadDocumentVideoSelfieUseCase(
    configRepository: com.ixrevan.sns.core.o.d.c.a,
    documentRepository: com.ixrevan.sns.core.o.d.a.b_2,
    sdkInfoProvider: com.ixrevan.sns.core.o.d.e.b_2
) : RemoteIdDocsUseCase<UploadDocumentVideoSelfieUseCase.UploadVideoSelfieParams>(
    configRepository, documentRepository, sdkInfoProvider
) {

    constructor(m: m_2) : this(
        configRepository = m.m(),
        documentRepository = m.i(),
        sdkInfoProvider = m.y()
    )

    class UploadVideoSelfieParams(
        document: Document,
        val file: File,
        val phrase: String
    ) : RemoteIdDocsUseCase.DocumentInfo(document)

    override suspend fun upload(
        params: UploadVideoSelfieParams,
        agreement: f_2,
        flowName: String
    ): List<RemoteIdDoc> {
        // The applicant id comes from the session here, not from the agreement as in the image
        // upload.
        val applicantId = sessionProvider.e()
        // Uses the first type the agreement gives for this document, or the default when it gives
        // none.
        val type = agreement.h(params.document.type).firstOrNull()?.k()
            ?: n_2.a.d()
        // The phrase travels as a request header, passed through e0() first.
        val requestProperties = mapOf(
            "X-Video-Selfie-Phrase" to params.phrase.e0()
        )
        // A video selfie always yields exactly one record.
        return listOf(
            documentRepo.a(
                applicantId = applicantId,
                flowName = flowName,
                file = params.file,
                type = type,
                requestProperties = requestProperties
            )
        )
    }
}
