/*
 * Stand-in for the verification backend (not the real service): a small in-memory server on
 * okhttp's MockWebServer, bound to 127.0.0.1, for the tests and the start command. It starts from
 * the applicant in seed.json, checks `Authorization: Bearer <token>`, and serves the paths of the
 * module's Retrofit interfaces, one file of routes per area.
 */
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StubServer(seed: File = File("stubs/server/seed.json")) {

    val state = StubState(JsonParser.parseString(seed.readText()).asJsonObject)

    // One line per area; a later area adds its file and its line here.
    private val routes: List<Route> = listOf(
        configRoutes(state),
        applicantRoutes(state),
        documentRoutes(state),
        logRoutes(state),
        questionnaireRoutes(state),
        livenessRoutes(state),
        verificationRoutes(state),
    ).flatten()

    private val server = MockWebServer().also {
        it.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
    }

    /** The base URL for SNSSession, ending in '/'. */
    val url: String get() = server.url("/").toString()

    fun start(): StubServer = apply { server.start(InetAddress.getByName("127.0.0.1"), 0) }

    fun shutdown() = server.shutdown()

    // Requests come in on the server's threads; the state is kept consistent by handling one at a time.
    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        if (request.getHeader("Authorization") != "Bearer ${state.accessToken}") {
            return errorResponse(401, "Invalid access token", "unauthorized")
        }
        val path = request.requestUrl!!.encodedPath.removePrefix("/")
        val route = routes.firstOrNull { it.method == request.method && it.path.matches(path) }
            ?: return errorResponse(404, "No such endpoint: ${request.method} $path", "not_found")
        return try {
            route.handle(StubCall(request, route.path.matchEntire(path)!!.groupValues.drop(1)))
        } catch (e: StubError) {
            errorResponse(e.code, e.message!!, e.errorCode)
        } catch (e: Exception) {
            errorResponse(500, e.toString(), "server_error")
        }
    }
}

/** One endpoint: an HTTP method and a path pattern whose groups become StubCall.params. */
class Route(val method: String, path: String, val handle: (StubCall) -> MockResponse) {
    val path = Regex(path)
}

class StubCall(val request: RecordedRequest, val params: List<String>) {
    val body: JsonObject by lazy { JsonParser.parseString(request.body.readUtf8()).asJsonObject }
}

/** Answered as `{"description", "errorCode"}` with the given status. */
class StubError(val code: Int, message: String, val errorCode: String) : Exception(message)

fun jsonResponse(body: JsonElement): MockResponse =
    MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

fun errorResponse(code: Int, description: String, errorCode: String): MockResponse =
    jsonResponse(JsonObject().apply {
        addProperty("description", description)
        addProperty("errorCode", errorCode)
    }).setResponseCode(code)
