package com.ixrevan.sns.core.data.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import java.lang.reflect.Type

/**
 * Reads a document's images, sent as an object keyed by image id (`{"<imageId>": {…}}`), into
 * the ids in the server's order.
 */
internal class RemoteRequiredDocImagePreviewResultDeserializer : JsonDeserializer<RemoteRequiredDoc.ImageReviewResult> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
        RemoteRequiredDoc.ImageReviewResult(json.asJsonObject.keySet().toList())
}
