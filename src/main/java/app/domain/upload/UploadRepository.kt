package app.domain.upload

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Document
import kotlin.coroutines.cancellation.CancellationException

/**
 * The session's applicant with its documents, as the status screen and the flow read them.
 */
internal class UploadRepository(private val locator: ServiceLocator) {

    data class ApplicantData(val applicant: Agreement, val documents: List<Document>)

    /** force reloads the documents rather than reusing the last ones loaded. */
    suspend fun getApplicant(force: Boolean): Result<ApplicantData> = try {
        val applicantId = locator.storage.getApplicantId()
        Result.success(
            ApplicantData(
                locator.localRepository.getAgreement(applicantId),
                locator.remoteRepository.getDocuments(applicantId, force),
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
