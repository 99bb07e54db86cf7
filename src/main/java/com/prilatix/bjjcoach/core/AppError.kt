package com.prilatix.bjjcoach.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Why a backend call failed. Validation and Server keep the HTTP status and the response text;
 * Network and Timeout come from [com.prilatix.bjjcoach.networking.mapTransportError] when no
 * response arrived.
 */
sealed class AppError(override val message: String) : Exception(message) {
    /** A 2xx body that could not be read as the expected type. */
    class Decode(message: String) : AppError(message)

    /** HTTP 401: the session is gone; a sign-out has been scheduled. */
    class Unauthenticated(message: String = "Not authenticated") : AppError(message)

    /** Any other 4xx; the message is the server's own when its body has one. */
    class Validation(val status: Int, val body: String) : AppError(serverMessage(body) ?: "HTTP $status")

    /** 5xx. */
    class Server(val status: Int, val body: String) : AppError("Server error (HTTP $status)")

    /** The server could not be reached or the connection broke. */
    class Network(message: String) : AppError(message)

    /** No answer within the client's time limits. */
    class Timeout(message: String = "Request timed out") : AppError(message)

    class Unknown(message: String) : AppError(message)
}

/** The text of a JSON error body, `{"message": …}` or `{"error": …}`, else null. */
internal fun serverMessage(body: String): String? {
    val json = runCatching { Json.parseToJsonElement(body) }.getOrNull() as? JsonObject ?: return null
    val value = (json["message"] ?: json["error"]) as? JsonPrimitive ?: return null
    return value.content.takeIf { value.isString && it.isNotBlank() }
}
