package app.domain.upload

import com.ixrevan.sns.core.form.model.RequestCode
import com.ixrevan.sns.core.form.model.VerificationResult
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The phone and e-mail verification calls: send a code, then check what the user typed.
 */
@JvmSuppressWildcards
internal interface VerificationApi {

    @POST("verification")
    suspend fun send(@Body request: RequestCode): VerificationResult

    @POST("verification/{id}/check")
    suspend fun check(@Path("id") verificationId: String, @Body body: Map<String, String>): VerificationResult
}
