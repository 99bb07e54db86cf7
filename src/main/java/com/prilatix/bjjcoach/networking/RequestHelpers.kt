package com.prilatix.bjjcoach.networking

import com.prilatix.bjjcoach.core.AppError
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.serializer

fun HttpRequestBuilder.applyQuery(query: Map<String, String>) {
    query.forEach { (name, value) -> url.parameters.append(name, value) }
}

/**
 * Sends [body] as JSON, serialized by its runtime class. Null (every DELETE) sends `{}`, which a
 * server reading a JSON body accepts.
 */
fun HttpRequestBuilder.applyJsonBody(body: Any?) {
    val text = if (body == null) "{}" else BackendJson.encodeToString(serializer(body.javaClass), body)
    setBody(TextContent(text, ContentType.Application.Json))
}

/**
 * Turns what was thrown before a response arrived into an [AppError]. Cancellation is rethrown so
 * a cancelled load never reports a failure.
 */
fun mapTransportError(e: Throwable): AppError {
    if (e is CancellationException) throw e
    return when (e) {
        is HttpRequestTimeoutException, is ConnectTimeoutException, is SocketTimeoutException ->
            AppError.Timeout()
        is IOException -> AppError.Network(e.message ?: "Network error")
        else -> AppError.Unknown(e.message ?: e::class.simpleName ?: "Unknown error")
    }
}

/** The response text, or "" when it cannot be read. */
suspend fun HttpResponse.safeBodyText(): String = try {
    bodyAsText()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    ""
}
