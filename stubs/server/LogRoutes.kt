/*
 * Stand-in for the verification backend: the SDK's error log.
 */
package stubs.server

import com.google.gson.JsonObject

fun logRoutes(state: StubState) = listOf(
    Route("POST", "logs") { call ->
        state.logs.add(call.body.deepCopy().apply { addProperty("type", call.request.requestUrl!!.queryParameter("type")) })
        jsonResponse(JsonObject())
    },
)
