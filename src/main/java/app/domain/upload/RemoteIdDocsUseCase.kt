package app.domain.upload

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.f_2
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc

internal abstract class RemoteIdDocsUseCase<P : RemoteIdDocsUseCase.DocumentInfo>(
    configRepository: com.ixrevan.sns.core.o.d.c.a,
    protected val documentRepo: com.ixrevan.sns.core.o.d.a.b_2,
    protected val sessionProvider: com.ixrevan.sns.core.o.d.e.b_2,
) : com.ixrevan.sns.core.p.r.b_2<P, com.ixrevan.sns.core.p.s.a<Exception, List<RemoteIdDoc>>>(configRepository) {

    abstract class DocumentInfo(
        val document: Document,
        val country: String? = null,
    )

    override suspend fun e(params: P): com.ixrevan.sns.core.p.s.a<Exception, List<RemoteIdDoc>> {
        return try {
            val applicantId = sessionProvider.e()
            val agreement = a().b(applicantId)

            val allDocuments = documentRepo.k(applicantId, true)
            // Country falls back from params to the first document with a non-empty country, then
            // the agreement, then a fixed literal, so it is never null.
            val country = params.country ?: allDocuments.firstOrNull { !it.country.isNullOrEmpty() }?.country ?: agreement.c() ?: "ATA"

            // Only the first document of the same type is used; with no match, no pages are
            // loaded.
            val pageIds = allDocuments.firstOrNull { it.type == params.document.type }?.result?.d() ?: emptyList()

            // Pages are only loaded when the agreement carries a non-empty applicant id
            agreement.j()?.takeIf { it.isNotEmpty() }?.let { applicantId ->
                pageIds.forEach { pageId ->
                    documentRepo.c(applicantId, pageId)
                }
            }

            com.ixrevan.sns.core.p.s.a.b_2(resolveIdDocs(params, agreement, country))
        } catch (e: Exception) {
            // Errors pass through d() and are returned as a failure value rather than thrown.
            com.ixrevan.sns.core.p.s.a.a_2(d(e))
        }
    }

    abstract suspend fun resolveIdDocs(params: P, agreement: f_2, country: String): List<RemoteIdDoc>
}
