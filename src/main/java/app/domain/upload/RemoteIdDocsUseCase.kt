/*
 * Base for use cases that upload identity documents. run reads the applicant's agreement and
 * existing documents, picks a country, and loads the stored pages of the requested document type.
 * It then hands off to the subclass's upload and wraps the outcome, or any exception, in a Result.
 */
package app.domain.upload

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.domain.usecase.UseCase
import com.ixrevan.sns.core.services.repository.remote.RemoteRepository

internal abstract class RemoteIdDocsUseCase<P : RemoteIdDocsUseCase.DocumentInfo>(
    configRepository: ConfigRepository,
    protected val documentRepo: RemoteRepository,
    protected val sessionProvider: SdkInfoProvider,
) : UseCase<List<RemoteIdDoc>, P>(configRepository) {

    abstract class DocumentInfo(
        val document: Document,
        val country: String? = null,
    )

    override suspend fun run(params: P): Result<Exception, List<RemoteIdDoc>> {
        return try {
            val applicantId = sessionProvider.getApplicantId()
            val agreement = repository.getAgreement(applicantId)

            val allDocuments = documentRepo.getDocuments(applicantId, true)
            // The country is the first of these that applies: the given country, the first
            // non-empty document country, the agreement's country, or "ATA". For example, with no
            // given country and document countries "" then "FRA", the result is "FRA".
            val country = params.country ?: allDocuments.firstOrNull { !it.country.isNullOrEmpty() }?.country ?: agreement.personalInfo?.country ?: "ATA"

            // Only the first document of the requested type supplies page ids, and no match gives
            // no pages.
            val pageIds = allDocuments.firstOrNull { it.type == params.document.type }?.result?.imageIds ?: emptyList()

            // Pages are only loaded when the agreement carries a non-empty applicant id
            agreement.id?.takeIf { it.isNotEmpty() }?.let { applicantId ->
                pageIds.forEach { pageId ->
                    documentRepo.loadImage(applicantId, pageId)
                }
            }

            // upload runs only after the page loads, and its exceptions also end up in the Failure
            // branch.
            Result.Success(upload(params, agreement, country))
        } catch (e: Exception) {
            // Errors pass through handleError() and are returned as a failure value rather than thrown.
            Result.Failure(handleError(e))
        }
    }

    abstract suspend fun upload(params: P, agreement: Agreement, country: String): List<RemoteIdDoc>
}
