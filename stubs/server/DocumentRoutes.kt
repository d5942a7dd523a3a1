/*
 * Stand-in for the verification backend: the applicant's documents and their uploaded images.
 */
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse

fun documentRoutes(state: StubState) = listOf(
    // One entry per step of the applicant, keyed by type, in the order of its steps.
    Route("GET", "applicants/(\\w+)/docs") { call ->
        val steps = state.applicant(call.params[0]).getAsJsonObject("documents").getAsJsonArray("items")
        jsonResponse(JsonObject().apply {
            steps.map { it.asJsonObject["type"].asString }.forEach { add(it, state.docs[it] ?: JsonObject()) }
        })
    },

    Route("GET", "resources/applicants/(\\w+)/images/([\\w-]+)") { call ->
        state.applicant(call.params[0])
        val bytes = state.images[call.params[1]] ?: throw StubError(404, "Image ${call.params[1]} not found", "not_found")
        MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(okio.Buffer().write(bytes))
    },

    // Stores the file, adds it to its document's images and marks the document submitted, with
    // any earlier answer cleared; answers with what the image checks find (ImageChecks.kt).
    Route("POST", "resources/applicants/(\\w+)/info/idDoc") { call ->
        val applicant = state.applicant(call.params[0])
        val boundary = call.request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        var metadata = JsonObject()
        var content: ByteArray? = null
        var fileName: String? = null
        MultipartReader(call.request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                when (Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)) {
                    "metadata" -> metadata = JsonParser.parseString(part.body.readUtf8()).asJsonObject
                    "content" -> {
                        content = part.body.readByteArray()
                        fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    }
                }
            }
        }
        val bytes = content ?: throw StubError(400, "No content part", "bad_request")
        val idDocType = metadata["idDocType"]?.asString ?: throw StubError(400, "No idDocType", "bad_request")
        // The step: as sent, else the one whose id-document types list idDocType, else idDocType.
        val docType = metadata["docSetType"]?.asString
            ?: applicant.getAsJsonObject("idDocTypes")?.entrySet()
                ?.firstOrNull { (_, types) -> types.asJsonArray.any { it.asJsonObject["idDocType"]?.asString == idDocType } }?.key
            ?: idDocType

        val imageId = "img-${state.images.size + 1}"
        state.images[imageId] = bytes
        val doc = state.docs.getAsJsonObject(docType) ?: JsonObject().also { state.docs.add(docType, it) }
        doc.addProperty("submitted", true)
        doc.remove("review")
        metadata["country"]?.let { doc.add("country", it) }
        val image = metadata.deepCopy().apply {
            addProperty("fileName", fileName)
            call.request.getHeader("X-Video-Selfie-Phrase")?.let { addProperty("videoSelfiePhrase", URLDecoder.decode(it, "UTF-8")) }
        }
        (doc.getAsJsonObject("result") ?: JsonObject().also { doc.add("result", it) }).add(imageId, image)

        jsonResponse(metadata.deepCopy().apply {
            addProperty("docSetType", docType)
            addProperty("imageId", imageId)
            addProperty("fileName", fileName)
            add("warnings", imageWarnings(bytes, docType))
        })
    },
)
