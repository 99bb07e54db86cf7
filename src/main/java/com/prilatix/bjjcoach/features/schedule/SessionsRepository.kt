package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.DeleteAck
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.dto.TrainingSessionDto
import com.prilatix.bjjcoach.data.dto.TrainingSessionRequestDto
import com.prilatix.bjjcoach.data.mapper.toDomain
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.networking.applyQuery
import com.prilatix.bjjcoach.networking.mapTransportError
import com.prilatix.bjjcoach.networking.safeBodyText
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Backend-backed CRUD for [TrainingSession].
 */
class SessionsRepository(private val api: BackendApiClient = NetworkContainer.backend) {

    /**
     * Sends a request to the backend and maps the HTTP status to an [AppResult]:
     * 2xx decodes the body, 401 schedules a sign-out, 4xx/5xx carry the response text.
     */
    private suspend inline fun <reified T> send(
        method: HttpMethod,
        path: String,
        query: Map<String, String> = emptyMap(),
        configure: HttpRequestBuilder.() -> Unit = {},
    ): AppResult<T> {
        // Only building and running the request sit in this try, so exceptions here become
        // transport errors and status handling below stays separate.
        val response: HttpResponse = try {
            val client = api.client
            val url = api.resolve(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.applyQuery(query)
            builder.configure()
            // The method is set after configure runs, so a configure block cannot override the
            // HTTP method the caller chose.
            builder.method = method
            HttpStatement(builder, client).execute()
        } catch (e: Throwable) {
            // The early return skips status handling entirely, and mapTransportError decides which
            // AppError the exception becomes.
            return AppResult.Failure(mapTransportError(e))
        }
        val status = response.status.value
        return when {
            status in 200..299 -> try {
                // Decoding can still fail after a 2xx, for example when the JSON does not match T.
                // That failure becomes a Decode error, not a transport error.
                AppResult.Success(response.body<T>())
            } catch (e: Throwable) {
                AppResult.Failure(AppError.Decode(e.message ?: "Failed to decode response"))
            }
            // This branch must stay before the 400..499 check, or a 401 would be reported as
            // Validation and no sign-out would be scheduled.
            status == 401 -> {
                api.scheduleSignOut()
                AppResult.Failure(AppError.Unauthenticated())
            }
            status in 400..499 -> AppResult.Failure(AppError.Validation(response.status.value, response.safeBodyText()))
            // Server errors keep the status and body text. Any other code, such as 1xx or 3xx,
            // falls to the Unknown branch below.
            status in 500..599 -> AppResult.Failure(AppError.Server(response.status.value, response.safeBodyText()))
            else -> AppResult.Failure(AppError.Unknown("Unexpected HTTP ${response.status.value}"))
        }
    }

    suspend fun listForWeek(weekStart: LocalDate): AppResult<List<TrainingSession>> {
        // The end date is inclusive, six days later, which gives a seven-day window: a Monday
        // start sends the following Sunday as endDate. Both dates go out as ISO yyyy-MM-dd with a
        // limit of 200. Only the data list of this one page is mapped.
        val weekEnd = weekStart.plusDays(6)
        return when (
            val r = send<PaginatedEnvelope<TrainingSessionDto>>(
                method = HttpMethod.Get,
                path = "/sessions",
                query = mapOf(
                    "startDate" to weekStart.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    "endDate" to weekEnd.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    "limit" to "200",
                ),
            )
        ) {
            is AppResult.Success -> AppResult.Success(r.data.data.map { it.toDomain() })
            is AppResult.Failure -> r
        }
    }

    /**
     * The id is put into the path as given.
     */
    suspend fun get(id: String): AppResult<TrainingSession> =
        when (val r = send<DataEnvelope<TrainingSessionDto>>(HttpMethod.Get, "/sessions/$id")) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * The request DTO is serialized as the JSON body. The session in the response envelope is
     * mapped to the domain model.
     */
    suspend fun create(request: TrainingSessionRequestDto): AppResult<TrainingSession> =
        when (val r = send<DataEnvelope<TrainingSessionDto>>(HttpMethod.Post, "/sessions") { applyJsonBody(request) }) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * Update uses PUT with the full request DTO and returns the session from the response
     * envelope.
     */
    suspend fun update(
        id: String,
        request: TrainingSessionRequestDto,
    ): AppResult<TrainingSession> =
        when (val r = send<DataEnvelope<TrainingSessionDto>>(HttpMethod.Put, "/sessions/$id") { applyJsonBody(request) }) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * The DeleteAck body must still decode for the call to succeed, but its contents are dropped
     * and callers get Unit.
     */
    suspend fun delete(id: String): AppResult<Unit> =
        when (val r = send<DeleteAck>(HttpMethod.Delete, "/sessions/$id") { applyJsonBody(null) }) {
            is AppResult.Success -> AppResult.Success(Unit)
            is AppResult.Failure -> r
        }
}
