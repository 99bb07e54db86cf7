package com.prilatix.bjjcoach.features.ai

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.AiActionDto
import com.prilatix.bjjcoach.data.dto.AiChatReplyDto
import com.prilatix.bjjcoach.data.dto.AiChatRequestDto
import com.prilatix.bjjcoach.data.dto.AiConversationDto
import com.prilatix.bjjcoach.data.dto.AiMediaDto
import com.prilatix.bjjcoach.data.dto.AiMessageDto
import com.prilatix.bjjcoach.data.dto.AiTranscriptionDto
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.mapper.toDomain
import com.prilatix.bjjcoach.data.mapper.toDto
import com.prilatix.bjjcoach.data.model.ai.AiAction
import com.prilatix.bjjcoach.data.model.ai.AiChatMessage
import com.prilatix.bjjcoach.data.model.ai.AiChatReply
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.data.model.ai.AiImageAttachment
import com.prilatix.bjjcoach.data.model.ai.AiSettings
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.networking.applyQuery
import com.prilatix.bjjcoach.networking.mapTransportError
import com.prilatix.bjjcoach.networking.safeBodyText
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import java.util.Base64

/**
 * The assistant's endpoints (/ai/...): chat, conversations, actions with undo, transcription.
 */
open class AiRepository {
    protected open fun backend(): BackendApiClient = NetworkContainer.backend

    /** POST /ai/chat; a null [conversationId] starts a new conversation. */
    open suspend fun sendMessage(
        conversationId: String?,
        text: String,
        image: AiImageAttachment?,
        settings: AiSettings,
        timezone: String,
        locale: String,
    ): AppResult<AiChatReply> {
        val request = AiChatRequestDto(
            conversationId = conversationId,
            message = text,
            image = image?.let { AiMediaDto(it.mimeType, Base64.getEncoder().encodeToString(it.bytes)) },
            settings = settings.toDto(),
            timezone = timezone,
            locale = locale,
        )
        return when (val result = backend().send<DataEnvelope<AiChatReplyDto>>(HttpMethod.Post, "/ai/chat") {
            timeout { requestTimeoutMillis = AI_TIMEOUT_MILLIS }
            applyJsonBody(request)
        }) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }
    }

    open suspend fun listConversations(limit: Int = 50): AppResult<List<AiConversation>> =
        when (val result = backend().send<PaginatedEnvelope<AiConversationDto>>(
            HttpMethod.Get, "/ai/conversations", mapOf("limit" to limit.toString()),
        )) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }

    open suspend fun getMessages(conversationId: String, limit: Int = 200): AppResult<List<AiChatMessage>> =
        when (val result = backend().send<PaginatedEnvelope<AiMessageDto>>(
            HttpMethod.Get, "/ai/conversations/$conversationId/messages", mapOf("limit" to limit.toString()),
        )) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }

    open suspend fun listActions(limit: Int = 50): AppResult<List<AiAction>> =
        when (val result = backend().send<PaginatedEnvelope<AiActionDto>>(
            HttpMethod.Get, "/ai/actions", mapOf("limit" to limit.toString()),
        )) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }

    /** POST /ai/actions/{id}/undo; answers the action as it now is (undone). */
    open suspend fun undoAction(actionId: String): AppResult<AiAction> =
        when (val result = backend().send<DataEnvelope<AiActionDto>>(HttpMethod.Post, "/ai/actions/$actionId/undo") {
            applyJsonBody(null)
        }) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    /** POST /ai/transcribe; answers the text of the voice note. */
    open suspend fun transcribe(audio: ByteArray, mimeType: String): AppResult<String> =
        when (val result = backend().send<DataEnvelope<AiTranscriptionDto>>(HttpMethod.Post, "/ai/transcribe") {
            timeout { requestTimeoutMillis = AI_TIMEOUT_MILLIS }
            applyJsonBody(AiMediaDto(mimeType, Base64.getEncoder().encodeToString(audio)))
        }) {
            is AppResult.Success -> AppResult.Success(result.data.data.text)
            is AppResult.Failure -> result
        }

    private companion object {
        /** The assistant can take far longer than the client's default 30 s. */
        const val AI_TIMEOUT_MILLIS = 90_000L
    }
}

/**
 * Sends one request and maps the status: 2xx decodes the body, 401 schedules a sign-out,
 * other 4xx/5xx carry the response text, transport failures go through [mapTransportError].
 */
private suspend inline fun <reified T> BackendApiClient.send(
    method: HttpMethod,
    path: String,
    query: Map<String, String> = emptyMap(),
    configure: HttpRequestBuilder.() -> Unit = {},
): AppResult<T> {
    val response = try {
        val builder = HttpRequestBuilder()
        builder.url(resolve(path))
        builder.applyQuery(query)
        builder.configure()
        builder.method = method
        HttpStatement(builder, client).execute()
    } catch (e: Throwable) {
        return AppResult.Failure(mapTransportError(e))
    }
    val status = response.status.value
    return when {
        status in 200..299 -> try {
            AppResult.Success(response.body<T>())
        } catch (e: Throwable) {
            AppResult.Failure(AppError.Decode(e.message ?: "Failed to decode response"))
        }
        status == 401 -> {
            scheduleSignOut()
            AppResult.Failure(AppError.Unauthenticated())
        }
        status in 400..499 -> AppResult.Failure(AppError.Validation(status, response.safeBodyText()))
        status in 500..599 -> AppResult.Failure(AppError.Server(status, response.safeBodyText()))
        else -> AppResult.Failure(AppError.Unknown("Unexpected HTTP $status"))
    }
}
