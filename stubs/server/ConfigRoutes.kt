/*
 * Stand-in for the verification backend: the session's config.
 */
package stubs.server

fun configRoutes(state: StubState) = listOf(
    // The config names the token's applicant; the SDK learns the applicant id from it.
    Route("GET", "config") { call ->
        call.request.requestUrl!!.queryParameter("applicantId")?.let { state.applicant(it) }
        jsonResponse(state.config.deepCopy().apply { addProperty("applicantId", state.applicantId) })
    },
)
