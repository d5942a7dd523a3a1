package app.domain.upload

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.form.model.RequestCode
import com.ixrevan.sns.core.form.model.VerificationResult

/**
 * Asks the server to send a verification code to the applicant's phone or e-mail address.
 */
internal class SendCodeRepository(serviceLocator: ServiceLocator) {

    /** method is a ValidationIdentifierType value: "email" or "phone". */
    class Params(val method: String, val identifier: String)

    private val api = serviceLocator.api(VerificationApi::class.java)

    suspend fun send(params: Params): Result<Exception, VerificationResult> = try {
        Result.Success(api.send(RequestCode("applicant", params.method, params.identifier)))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
