/*
 * Stand-in for the verification backend: the applicant's questionnaire, defined in
 * questionnaire.json, and the answers submitted to it.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

fun questionnaireRoutes(
    state: StubState,
    definition: JsonObject = JsonParser.parseString(File("stubs/server/questionnaire.json").readText()).asJsonObject,
) = listOf(
    Route("GET", "applicants/(\\w+)/questionnaire") { call ->
        state.applicant(call.params[0])
        jsonResponse(definition)
    },

    Route("GET", "applicants/(\\w+)/questionnaires") { call ->
        jsonResponse(answers(state.applicant(call.params[0])))
    },

    // Keeps each questionnaire of the definition as sent, {id, sections: {<section>: {items:
    // {<item>: {value, values}}}}}, replacing earlier answers, and marks the step submitted.
    Route("POST", "applicants/(\\w+)/questionnaires") { call ->
        val applicant = state.applicant(call.params[0])
        val sent = call.body.getAsJsonArray("questionnaires") ?: throw StubError(400, "No questionnaires", "bad_request")
        val kept = applicant.getAsJsonArray("questionnaires") ?: JsonArray().also { applicant.add("questionnaires", it) }
        sent.map { it.asJsonObject }.forEach { questionnaire ->
            if (questionnaire["id"]?.asString != definition["id"].asString || questionnaire["sections"]?.isJsonObject != true) {
                throw StubError(400, "Not an answer to questionnaire ${definition["id"].asString}", "bad_request")
            }
            kept.removeAll { it.asJsonObject["id"] == questionnaire["id"] }
            kept.add(questionnaire)
        }
        val doc = state.docs.getAsJsonObject("QUESTIONNAIRE") ?: JsonObject().also { state.docs.add("QUESTIONNAIRE", it) }
        doc.addProperty("submitted", true)
        doc.remove("review")
        jsonResponse(answers(applicant))
    },
)

private fun answers(applicant: JsonObject) = JsonObject().apply {
    add("id", applicant["id"])
    add("questionnaires", applicant.getAsJsonArray("questionnaires") ?: JsonArray())
}
