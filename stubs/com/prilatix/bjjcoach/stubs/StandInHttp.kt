package com.prilatix.bjjcoach.stubs

// Stand-in support: the small HTTP and JSON helpers shared by the two stand-in servers
// (BackendStandIn, AuthStandIn). Test/launcher code only; never compiled into the app.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors

internal val standInJson = Json { ignoreUnknownKeys = true }
private val random = SecureRandom()

/** An HTTP server on 127.0.0.1 only; port 0 picks a free port. */
internal fun localServer(port: Int, name: String, handle: (HttpExchange) -> Unit): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.executor = Executors.newCachedThreadPool { r -> Thread(r, name).apply { isDaemon = true } }
    server.createContext("/") { exchange ->
        try {
            handle(exchange)
        } catch (e: Exception) {
            System.err.println("[$name] ${exchange.requestMethod} ${exchange.requestURI}: $e")
            runCatching { exchange.reply(500, obj("message" to JsonPrimitive(e.toString()))) }
        } finally {
            exchange.close()
        }
    }
    return server
}

/** Writes [body] as JSON with [status]; a null body sends no content (e.g. 204). */
internal fun HttpExchange.reply(status: Int, body: JsonElement?) {
    val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
    if (body != null) responseHeaders.set("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) responseBody.use { it.write(bytes) }
}

internal fun HttpExchange.bodyText(): String = requestBody.readBytes().decodeToString()

/** The request body as a JSON object, or null when it is missing or not an object. */
internal fun HttpExchange.bodyObject(): JsonObject? =
    runCatching { standInJson.parseToJsonElement(bodyText()) as? JsonObject }.getOrNull()

internal fun HttpExchange.query(): Map<String, String> =
    requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
        val key = pair.substringBefore('=')
        val value = pair.substringAfter('=', "")
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

internal fun HttpExchange.bearer(): String? =
    requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

internal fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(mapOf(*pairs))

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

internal fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

/** A random opaque token (hex). */
internal fun randomToken(bytes: Int = 24): String =
    ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

/** A random 6-digit e-mail code. */
internal fun sixDigitCode(): String = "%06d".format(random.nextInt(1_000_000))

internal fun normalizeEmail(email: String): String = email.trim().lowercase()
