/*
 * Stand-in for the verification backend: the applicant record, its data and its agreement.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun applicantRoutes(state: StubState) = listOf(
    Route("GET", "applicants/(\\w+)") { call -> jsonResponse(state.applicant(call.params[0])) },

    // Personal info fields are set one by one; unsetFields removes keys. The applicant data step
    // sends them, so it is submitted.
    Route("PATCH", "applicants/(\\w+)/info") { call ->
        state.applicant(call.params[0])
        state.docs.add("APPLICANT_DATA", JsonObject().apply { addProperty("submitted", true) })
        val info = state.personalInfo
        call.body.entrySet().filter { it.key != "unsetFields" }.forEach { (key, value) -> info.add(key, value) }
        call.body.getAsJsonArray("unsetFields")?.forEach { info.remove(it.asString) }
        jsonResponse(info)
    },

    // Email and phone are set when sent, the profile is replaced by metadata, and unsetFields
    // removes keys from the applicant and its personal info.
    Route("PATCH", "applicants/(\\w+)") { call ->
        val applicant = state.applicant(call.params[0])
        listOf("email", "phone").forEach { key -> call.body[key]?.let { applicant.add(key, it) } }
        applicant.add("profile", call.body.getAsJsonArray("metadata") ?: JsonArray())
        call.body.getAsJsonArray("unsetFields")?.forEach {
            applicant.remove(it.asString)
            state.personalInfo.remove(it.asString)
        }
        jsonResponse(applicant)
    },

    // Keeps the terms the applicant agreed to.
    Route("POST", "applicants/(\\w+)/agreement") { call ->
        val applicant = state.applicant(call.params[0])
        applicant.add("agreement", call.body.getAsJsonObject("request") ?: JsonObject())
        jsonResponse(applicant)
    },
)
