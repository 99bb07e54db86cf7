package com.prilatix.bjjcoach.features.finance

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.DeleteAck
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.dto.TransactionDto
import com.prilatix.bjjcoach.data.dto.TransactionRequestDto
import com.prilatix.bjjcoach.data.mapper.toDomain
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.networking.applyQuery
import com.prilatix.bjjcoach.networking.mapTransportError
import com.prilatix.bjjcoach.networking.safeBodyText
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/**
 * Finance repository over the backend REST API. Wire DTOs are decoded by the typed client and
 * every result is mapped to the clean domain transaction model ([FinanceTransaction]).
 */
class FinanceRepository(
    private val api: BackendApiClient = NetworkContainer.backend,
) {

    /**
     * Sends one request and turns the response into an [AppResult]: 2xx bodies are decoded as [T],
     * a 401 schedules a sign-out, other 4xx/5xx carry the response text.
     */
    private suspend inline fun <reified T : Any> send(
        httpMethod: HttpMethod,
        path: String,
        query: Map<String, String> = emptyMap(),
        crossinline configureBody: HttpRequestBuilder.() -> Unit = {},
    ): AppResult<T> {
        // Any throwable while building or executing the request returns early as a Failure via
        // mapTransportError, so the status handling below only ever sees a received response.
        val response: HttpResponse = try {
            val httpClient = api.client
            val builder = HttpRequestBuilder().apply {
                url(api.resolve(path))
                applyQuery(query)
                // configureBody runs before method is assigned, so a body lambda cannot change the
                // HTTP method that is sent.
                configureBody()
                method = httpMethod
            }
            HttpStatement(builder, httpClient).execute()
        } catch (e: Throwable) {
            return AppResult.Failure(mapTransportError(e))
        }
        val status = response.status.value
        return when {
            status in 200..299 -> try {
                // The body is decoded into the reified T. Any exception raised while decoding or
                // casting is caught below and reported as AppError.Decode, using the exception
                // message when it has one.
                AppResult.Success(response.call.bodyNullable(typeInfo<T>()) as T)
            } catch (e: Throwable) {
                AppResult.Failure(AppError.Decode(e.message ?: "Failed to decode response"))
            }
            // 401 is checked before the general 4xx range, so it triggers scheduleSignOut and
            // Unauthenticated instead of Validation. For example, 403 still falls through to
            // Validation.
            status == 401 -> {
                api.scheduleSignOut()
                AppResult.Failure(AppError.Unauthenticated())
            }
            status in 400..499 ->
                AppResult.Failure(AppError.Validation(response.status.value, response.safeBodyText()))
            // 5xx becomes Server with the status and body text. Any remaining code, such as 304,
            // ends as Unknown.
            status in 500..599 ->
                AppResult.Failure(AppError.Server(response.status.value, response.safeBodyText()))
            else -> AppResult.Failure(AppError.Unknown("Unexpected HTTP ${response.status.value}"))
        }
    }

    /**
     * Sends limit=500 and maps only the list inside the returned page. Transactions beyond that
     * single page are not fetched.
     */
    suspend fun listTransactions(): AppResult<List<FinanceTransaction>> =
        when (val r = send<PaginatedEnvelope<TransactionDto>>(HttpMethod.Get, "/transactions", mapOf("limit" to "500"))) {
            is AppResult.Success -> AppResult.Success(r.data.data.map { it.toDomain() })
            is AppResult.Failure -> r
        }

    suspend fun get(id: String): AppResult<FinanceTransaction> =
        when (val r = send<DataEnvelope<TransactionDto>>(HttpMethod.Get, "/transactions/$id")) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * create and update both send the request DTO as a JSON body and expect the saved transaction
     * wrapped in a data envelope.
     */
    suspend fun create(request: TransactionRequestDto): AppResult<FinanceTransaction> =
        when (val r = send<DataEnvelope<TransactionDto>>(HttpMethod.Post, "/transactions") { applyJsonBody(request) }) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    suspend fun update(id: String, request: TransactionRequestDto): AppResult<FinanceTransaction> =
        when (val r = send<DataEnvelope<TransactionDto>>(HttpMethod.Put, "/transactions/$id") { applyJsonBody(request) }) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * The response is decoded as DeleteAck only to confirm success. Its content is discarded and
     * Unit is returned.
     */
    suspend fun delete(id: String): AppResult<Unit> =
        when (val r = send<DeleteAck>(HttpMethod.Delete, "/transactions/$id") { applyJsonBody(null) }) {
            is AppResult.Success -> AppResult.Success(Unit)
            is AppResult.Failure -> r
        }
}
