/*
 * Stand-in for the verification backend: its in-memory data, read from seed.json at start.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64

class StubState(seed: JsonObject) {

    /** The token that identifies the applicant. */
    val accessToken: String = seed["accessToken"].asString

    val config: JsonObject = seed["config"].asJsonObject

    /** The applicant record, as `GET applicants/{id}` returns it. */
    val applicant: JsonObject = seed["applicant"].asJsonObject

    /** Document states by type; a step of the applicant with no entry here is not submitted. */
    val docs: JsonObject = seed["docs"].asJsonObject

    /** Uploaded files by image id. */
    val images: MutableMap<String, ByteArray> =
        seed["images"].asJsonObject.entrySet().associate { (id, b64) -> id to Base64.getDecoder().decode(b64.asString) }.toMutableMap()

    /** Log entries, as posted. */
    val logs = JsonArray()

    val applicantId: String get() = applicant["id"].asString

    val personalInfo: JsonObject
        get() = applicant.getAsJsonObject("personalInfo") ?: JsonObject().also { applicant.add("personalInfo", it) }

    /** The token's applicant; "me" names it too. */
    fun applicant(id: String): JsonObject =
        if (id == "me" || id == applicantId) applicant else throw StubError(404, "Applicant $id not found", "applicant_not_found")
}
