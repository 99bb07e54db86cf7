package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.DeleteAck
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.dto.PlannerEventDto
import com.prilatix.bjjcoach.data.dto.PlannerEventRequestDto
import com.prilatix.bjjcoach.data.mapper.toDomain
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.networking.applyQuery
import com.prilatix.bjjcoach.networking.mapTransportError
import com.prilatix.bjjcoach.networking.safeBodyText
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Backend /events CRUD.
 */
class EventsRepository(private val api: BackendApiClient = NetworkContainer.backend) {

    /**
     * Both bounds are sent as ISO local dates in yyyy-MM-dd form with limit 200. No page parameter
     * is sent, so the result holds only the one page the server returns, and the envelope's paging
     * details are dropped.
     */
    suspend fun listForRange(start: LocalDate, end: LocalDate): AppResult<List<PlannerEvent>> {
        val query = mapOf(
            "startDate" to start.format(DateTimeFormatter.ISO_LOCAL_DATE),
            "endDate" to end.format(DateTimeFormatter.ISO_LOCAL_DATE),
            "limit" to "200",
        )
        // The reified type argument tells send which envelope shape to decode, so it must match
        // what /events returns.
        return when (val result = send<PaginatedEnvelope<PlannerEventDto>>(HttpMethod.Get, "/events", query = query)) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }
    }

    /**
     * Sends no query, so which events count as upcoming is decided entirely by the server.
     */
    suspend fun listUpcoming(): AppResult<List<PlannerEvent>> =
        when (val result = send<PaginatedEnvelope<PlannerEventDto>>(HttpMethod.Get, "/events/upcoming")) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }

    suspend fun get(id: String): AppResult<PlannerEvent> =
        when (val result = send<DataEnvelope<PlannerEventDto>>(HttpMethod.Get, "/events/$id")) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    /**
     * The request DTO is serialized as the JSON body, and the server's echoed event, not the
     * request, becomes the result.
     */
    suspend fun create(request: PlannerEventRequestDto): AppResult<PlannerEvent> =
        when (val result = send<DataEnvelope<PlannerEventDto>>(HttpMethod.Post, "/events", withBody = true, body = request)) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    suspend fun update(id: String, request: PlannerEventRequestDto): AppResult<PlannerEvent> =
        when (val result = send<DataEnvelope<PlannerEventDto>>(HttpMethod.Put, "/events/$id", withBody = true, body = request)) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    suspend fun delete(id: String): AppResult<Unit> =
        when (val result = send<DeleteAck>(HttpMethod.Delete, "/events/$id", withBody = true)) {
            is AppResult.Success -> AppResult.Success(Unit)
            is AppResult.Failure -> result
        }

    /**
     * Sends one request and maps transport failures, the HTTP status and body decoding onto an [AppResult].
     * A 401 also schedules a sign-out.
     */
    private suspend inline fun <reified T> send(
        method: HttpMethod,
        path: String,
        query: Map<String, String> = emptyMap(),
        withBody: Boolean = false,
        body: Any? = null,
    ): AppResult<T> {
        // Any exception while resolving the path, applying the query or body, or executing the
        // call is caught here and mapped by mapTransportError. The method then returns early, so
        // the status handling below only ever sees a real response.
        val response: HttpResponse = try {
            val http = api.client
            val builder = HttpRequestBuilder()
            builder.url(api.resolve(path))
            builder.applyQuery(query)
            if (withBody) builder.applyJsonBody(body)
            builder.method = method
            http.request(builder)
        } catch (e: Throwable) {
            return AppResult.Failure(mapTransportError(e))
        }
        val value = response.status.value
        return when {
            // A 2xx whose body cannot be decoded as T still fails, as Decode, using the exception
            // message or a fixed fallback text.
            value in 200..299 -> try {
                AppResult.Success(response.body<T>())
            } catch (e: Throwable) {
                AppResult.Failure(AppError.Decode(e.message ?: "Failed to decode response"))
            }
            // This branch must stay ahead of the 400..499 range, or a 401 would be reported as
            // Validation and no sign-out would be scheduled.
            value == 401 -> {
                api.scheduleSignOut()
                AppResult.Failure(AppError.Unauthenticated())
            }
            value in 400..499 -> {
                val status = response.status.value
                AppResult.Failure(AppError.Validation(status, response.safeBodyText()))
            }
            // Statuses outside every range above, such as 304, reach the final branch and become
            // Unknown with the text "Unexpected HTTP 304".
            value in 500..599 -> {
                val status = response.status.value
                AppResult.Failure(AppError.Server(status, response.safeBodyText()))
            }
            else -> AppResult.Failure(AppError.Unknown("Unexpected HTTP ${response.status.value}"))
        }
    }
}
