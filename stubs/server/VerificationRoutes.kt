/*
 * Stand-in for the verification backend: phone and e-mail codes. Each request makes a new code
 * and prints it, in place of the SMS or the e-mail; the right code verifies the address and
 * approves its verification step, a wrong one asks again until the attempts are used up.
 */
package stubs.server

import com.google.gson.JsonObject
import java.security.SecureRandom

private const val CODE_LENGTH = 6
private const val RESEND_DELAY_SECONDS = 30
private const val MAX_ATTEMPTS = 3

private class Verification(val answer: JsonObject, val code: String, var attempts: Int = 0)

fun verificationRoutes(state: StubState): List<Route> {
    val verifications = mutableMapOf<String, Verification>()
    val random = SecureRandom()
    return listOf(
        Route("POST", "verification") { call ->
            val method = call.body["identifierType"]?.asString
            val sent = call.body["identifier"]?.asString?.trim().orEmpty()
            // A phone may come masked: only the digits and a leading '+' are kept.
            val identifier = when (method) {
                "email" -> sent.takeIf { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) }
                "phone" -> (sent.take(1).filter { it == '+' } + sent.filter { it.isDigit() }).takeIf { it.count(Char::isDigit) >= 5 }
                else -> throw StubError(400, "Unknown identifierType: $method", "bad_request")
            } ?: throw StubError(400, "Invalid $method: $sent", "invalid_identifier")

            val id = "ver-${verifications.size + 1}"
            val code = (1..CODE_LENGTH).joinToString("") { random.nextInt(10).toString() }
            println("Verification code for $identifier: $code")
            val answer = JsonObject().apply {
                addProperty("id", id)
                addProperty("method", method)
                addProperty("identifier", identifier)
                addProperty("codeLength", CODE_LENGTH)
                addProperty("resendDelay", RESEND_DELAY_SECONDS)
                addProperty("status", "created")
            }
            verifications[id] = Verification(answer, code)
            jsonResponse(answer)
        },

        // A verification that is over answers with its final status.
        Route("POST", "verification/([\\w-]+)/check") { call ->
            val verification = verifications[call.params[0]]
                ?: throw StubError(404, "Verification ${call.params[0]} not found", "not_found")
            val answer = verification.answer
            if (answer["status"].asString in listOf("created", "retry")) {
                val status = when {
                    call.body["code"]?.asString == verification.code -> "verified"
                    ++verification.attempts >= MAX_ATTEMPTS -> "rejected"
                    else -> "retry"
                }
                answer.addProperty("status", status)
                if (status == "verified") {
                    val step = if (answer["method"].asString == "phone") "PHONE_VERIFICATION" else "EMAIL_VERIFICATION"
                    state.docs.add(step, JsonObject().apply {
                        addProperty("submitted", true)
                        add("review", JsonObject().apply { addProperty("reviewAnswer", "GREEN") })
                    })
                }
            }
            jsonResponse(answer)
        },
    )
}
