package com.ixrevan.sns.core.data.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse
import java.lang.reflect.Type

/**
 * Reads `{"IDENTITY": {…}, "SELFIE": {…}}` into a list of documents, in the server's order, each
 * typed by its key.
 */
internal class RequiredDocsDeserializer : JsonDeserializer<RequiredDocsResponse> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RequiredDocsResponse =
        RequiredDocsResponse(
            json.asJsonObject.entrySet().map { (type, doc) ->
                context.deserialize<RemoteRequiredDoc>(doc, RemoteRequiredDoc::class.java).copy(type = type)
            }
        )
}
