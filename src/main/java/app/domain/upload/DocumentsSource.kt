package app.domain.upload

import com.ixrevan.sns.core.ServiceLocator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlin.coroutines.cancellation.CancellationException

/**
 * Tells the status screen when to load the applicant's documents: once the session's config (and
 * with it the applicant's id) is there, each time the screen starts observing.
 */
internal class DocumentsSource(private val locator: ServiceLocator) {

    suspend fun getDocuments(): Result<Flow<Unit>> = try {
        locator.localRepository.getConfig(null)
        Result.success(flowOf(Unit))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
