package app.domain.upload

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.form.model.VerificationResult

/**
 * Checks the code that the user typed; the answer's status tells whether it was right.
 */
internal class CheckCodeRepository(serviceLocator: ServiceLocator) {

    class Params(val verificationId: String, val code: String)

    private val api = serviceLocator.api(VerificationApi::class.java)

    suspend fun check(params: Params): Result<Exception, VerificationResult> = try {
        Result.Success(api.check(params.verificationId, mapOf("code" to params.code)))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
