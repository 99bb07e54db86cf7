package com.prilatix.bjjcoach.stubs

// Stand-in for the app's backend REST API, for tests and local runs only: a small HTTP server
// with an in-memory store per coach (the signed-in Supabase user). Requests need a bearer
// token issued by the AuthStandIn. The routes live in the *Routes.kt files next to this one;
// each adds its routes with route(...) from a BackendStandIn extension listed in init below.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File

class BackendStandIn(val auth: AuthStandIn, port: Int = 8790, seedFile: File = defaultSeedFile()) {

    /** Who may call a route: a signed-in user, anybody, or a password-reset token holder. */
    enum class Access { USER, PUBLIC, RESET }

    /** A failure answered as {"message": …} with [status]. */
    class HttpError(val status: Int, message: String) : RuntimeException(message)

    /** One coach's data: tables of JSON rows by id, in insertion order. */
    class CoachData(val id: String, var profile: JsonObject) {
        private val tables = HashMap<String, LinkedHashMap<String, JsonObject>>()
        fun table(name: String): LinkedHashMap<String, JsonObject> = tables.getOrPut(name) { LinkedHashMap() }

        /** Group name -> (id, createdAt), so a group keeps its id while members name it. */
        val groupIds = HashMap<String, Pair<String, String>>()
    }

    class Call(
        val exchange: HttpExchange,
        val params: Map<String, String>,
        val query: Map<String, String>,
        private val coachOrNull: CoachData?,
        /** The bearer token of the request (a user or a password-reset token). */
        val token: String?,
    ) {
        var status = 200
        val coach: CoachData get() = coachOrNull ?: throw HttpError(401, "Missing or invalid bearer token")
        val body: JsonObject by lazy { exchange.bodyObject() ?: throw HttpError(400, "Request body is not a JSON object") }
    }

    private class Route(val method: String, val segments: List<String>, val access: Access, val handler: Call.() -> JsonElement)

    private val routes = mutableListOf<Route>()
    private val coaches = HashMap<String, CoachData>() // by auth user id
    private val server: HttpServer = localServer(port, "backend-stand-in") { handle(it) }
    val port: Int get() = server.address.port

    /** Merch catalogue and sales every new coach starts with. */
    internal val merchSeed: JsonObject = standInJson.parseToJsonElement(seedFile.readText()) as JsonObject

    /** Password-reset state: e-mail -> (code, expiry), temporary token -> (e-mail, expiry). */
    internal val resetCodes = HashMap<String, Pair<String, Long>>()
    internal val resetTokens = HashMap<String, Pair<String, Long>>()

    init {
        dataRoutes()
        accountRoutes()
        merchRoutes()
        aiRoutes()
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    /** Adds a route; `{name}` segments of [pattern] are passed in Call.params. First match wins. */
    fun route(method: String, pattern: String, access: Access = Access.USER, handler: Call.() -> JsonElement) {
        routes += Route(method, pattern.trim('/').split('/'), access, handler)
    }

    /** Drops a coach's data (account deletion). */
    internal fun forgetCoach(userId: String) = coaches.remove(userId)

    private fun match(route: Route, parts: List<String>): Map<String, String>? {
        if (route.segments.size != parts.size) return null
        val params = HashMap<String, String>()
        for ((pattern, part) in route.segments.zip(parts)) {
            if (pattern.startsWith("{")) params[pattern.trim('{', '}')] = part else if (pattern != part) return null
        }
        return params
    }

    private fun handle(ex: HttpExchange) {
        val parts = ex.requestURI.path.trim('/').split('/')
        val candidates = routes.mapNotNull { r -> match(r, parts)?.let { r to it } }
        val found = candidates.firstOrNull { it.first.method == ex.requestMethod }
        val (status, body) = when {
            candidates.isEmpty() -> 404 to message("Not found")
            found == null -> 405 to message("Method not allowed")
            else -> synchronized(this) { run(ex, found.first, found.second) }
        }
        ex.reply(status, body)
    }

    private fun run(ex: HttpExchange, route: Route, params: Map<String, String>): Pair<Int, JsonElement> {
        val token = ex.bearer()
        val coach = when (route.access) {
            Access.USER -> token?.let(auth::userForToken)?.let { user ->
                coaches.getOrPut(user.id) { newCoach(user) }
            } ?: return 401 to message("Missing or invalid bearer token")
            Access.RESET -> {
                val valid = token?.let { resetTokens[it] }?.takeIf { it.second > System.currentTimeMillis() }
                if (valid == null) return 401 to message("Missing or invalid reset token")
                null
            }
            Access.PUBLIC -> null
        }
        val call = Call(ex, params, ex.query(), coach, token)
        return try {
            val body = call.(route.handler)()
            call.status to body
        } catch (e: HttpError) {
            e.status to message(e.message ?: "")
        }
    }

    private fun newCoach(user: AuthStandIn.User): CoachData {
        val now = nowIso()
        val profile = obj(
            "id" to JsonPrimitive(user.id),
            "email" to JsonPrimitive(user.email),
            "displayName" to JsonPrimitive(user.metadata.str("display_name").orEmpty()),
            "gymName" to JsonPrimitive(user.metadata.str("gym_name").orEmpty()),
            "createdAt" to JsonPrimitive(now),
            "updatedAt" to JsonPrimitive(now),
        )
        return CoachData(user.id, profile).also(::seedMerch)
    }

    private fun seedMerch(coach: CoachData) {
        val owner = "coachId" to JsonPrimitive(coach.id)
        for ((key, table) in listOf("products" to MERCH_PRODUCTS, "transactions" to MERCH_TRANSACTIONS)) {
            (merchSeed[key] as? JsonArray).orEmpty().map { it as JsonObject }.forEach { row ->
                coach.table(table)[row.str("id")!!] = if (key == "products") JsonObject(row + owner) else row
            }
        }
    }

    companion object {
        const val MERCH_PRODUCTS = "merchProducts"
        const val MERCH_TRANSACTIONS = "merchTransactions"

        /** stubs/…/merch-seed.json under the project directory (the working directory of tests and the launcher). */
        fun defaultSeedFile() = File(System.getProperty("user.dir"), "stubs/com/prilatix/bjjcoach/stubs/merch-seed.json")

        fun message(text: String) = obj("message" to JsonPrimitive(text))
    }
}
