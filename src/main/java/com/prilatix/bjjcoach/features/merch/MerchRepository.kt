/*
 * Wraps the backend merch endpoints for products and transactions. Every public method calls send
 * with a path, naming either a paginated envelope for lists or a single-item envelope for one
 * record. It then unwraps the envelope's data and maps each DTO to its domain model. Failures from
 * send are passed on unchanged. send issues a GET when there is no body and a POST with a JSON
 * body otherwise.
 */
package com.prilatix.bjjcoach.features.merch

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.MerchDashboardTransactionDto
import com.prilatix.bjjcoach.data.dto.MerchProductDto
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.mapper.toDomain
import com.prilatix.bjjcoach.data.model.MerchDashboardTransaction
import com.prilatix.bjjcoach.data.model.MerchProduct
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
 * Merch repository over the backend REST API: the product catalogue and the sales/restock log,
 * listed and added to. Wire DTOs are decoded by the typed client and mapped to the domain models.
 */
class MerchRepository(
    private val api: BackendApiClient = NetworkContainer.backend,
) {

    /**
     * Sends one request (a GET, or a POST of [body] as JSON) and turns the response into an
     * [AppResult]: 2xx bodies are decoded as [T], a 401 schedules a sign-out, other 4xx/5xx carry
     * the response text.
     */
    private suspend inline fun <reified T : Any> send(
        path: String,
        query: Map<String, String> = emptyMap(),
        body: Any? = null,
    ): AppResult<T> {
        // Any exception while building or executing the request skips the status handling and
        // becomes a transport failure.
        val response: HttpResponse = try {
            val builder = HttpRequestBuilder().apply {
                url(api.resolve(path))
                applyQuery(query)
                // The method depends only on whether a body is given, so a POST always needs a
                // non-null body.
                method = if (body == null) HttpMethod.Get else HttpMethod.Post
                if (body != null) applyJsonBody(body)
            }
            HttpStatement(builder, api.client).execute()
        } catch (e: Throwable) {
            return AppResult.Failure(mapTransportError(e))
        }
        val status = response.status.value
        // 401 is checked before the general 4xx range so that it triggers sign-out instead of
        // becoming a Validation error. For example, 404 gives Validation(404, body text), 503
        // gives Server, and a 1xx or 3xx status gives Unknown.
        return when {
            status in 200..299 -> try {
                // The reified T supplies the runtime type for decoding. A decoding or cast failure
                // becomes a Decode error with the exception message, or the fallback text when the
                // message is null.
                AppResult.Success(response.call.bodyNullable(typeInfo<T>()) as T)
            } catch (e: Throwable) {
                AppResult.Failure(AppError.Decode(e.message ?: "Failed to decode response"))
            }
            status == 401 -> {
                // The sign-out is scheduled on the client and not awaited, and the caller still
                // gets an Unauthenticated failure.
                api.scheduleSignOut()
                AppResult.Failure(AppError.Unauthenticated())
            }
            status in 400..499 -> AppResult.Failure(AppError.Validation(status, response.safeBodyText()))
            status in 500..599 -> AppResult.Failure(AppError.Server(status, response.safeBodyText()))
            else -> AppResult.Failure(AppError.Unknown("Unexpected HTTP $status"))
        }
    }

    /**
     * The limit query asks for at most 200 products, and the envelope's data list is mapped item
     * by item.
     */
    suspend fun listProducts(): AppResult<List<MerchProduct>> =
        when (val r = send<PaginatedEnvelope<MerchProductDto>>("/merch/products", mapOf("limit" to "200"))) {
            is AppResult.Success -> AppResult.Success(r.data.data.map { it.toDomain() })
            is AppResult.Failure -> r
        }

    /**
     * The DTO is posted as the JSON body, and the saved product comes back in a single-item
     * envelope.
     */
    suspend fun createProduct(product: MerchProductDto): AppResult<MerchProduct> =
        when (val r = send<DataEnvelope<MerchProductDto>>("/merch/products", body = product)) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * The id is placed into the path as given.
     */
    suspend fun getProduct(id: String): AppResult<MerchProduct> =
        when (val r = send<DataEnvelope<MerchProductDto>>("/merch/products/$id")) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * Transactions are requested with a limit of 500, and each DTO is mapped to the domain model.
     */
    suspend fun listTransactions(): AppResult<List<MerchDashboardTransaction>> =
        when (val r = send<PaginatedEnvelope<MerchDashboardTransactionDto>>("/merch/transactions", mapOf("limit" to "500"))) {
            is AppResult.Success -> AppResult.Success(r.data.data.map { it.toDomain() })
            is AppResult.Failure -> r
        }

    /** Saves a sale or restock; the backend gives the ids, line totals and amount. */
    suspend fun createTransaction(transaction: MerchDashboardTransactionDto): AppResult<MerchDashboardTransaction> =
        when (val r = send<DataEnvelope<MerchDashboardTransactionDto>>("/merch/transactions", body = transaction)) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }

    /**
     * Fetches one transaction by id with a GET, and unwraps it the same way as getProduct.
     */
    suspend fun getTransaction(id: String): AppResult<MerchDashboardTransaction> =
        when (val r = send<DataEnvelope<MerchDashboardTransactionDto>>("/merch/transactions/$id")) {
            is AppResult.Success -> AppResult.Success(r.data.data.toDomain())
            is AppResult.Failure -> r
        }
}
