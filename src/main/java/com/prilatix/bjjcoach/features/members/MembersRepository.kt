package com.prilatix.bjjcoach.features.members

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.DeleteAck
import com.prilatix.bjjcoach.data.dto.MemberDto
import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope
import com.prilatix.bjjcoach.data.dto.TrainingGroupDto
import com.prilatix.bjjcoach.data.mapper.toDomain
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.data.model.TrainingGroup
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.networking.applyQuery
import com.prilatix.bjjcoach.networking.mapTransportError
import com.prilatix.bjjcoach.networking.safeBodyText
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

/**
 * Members + groups, read from the backend on every call.
 */
open class MembersRepository {
    /**
     * Read on every call rather than stored, so each request uses whatever
     * NetworkContainer.backend holds at that moment, and subclasses can override it to supply a
     * different client.
     */
    protected open fun backend(): BackendApiClient = NetworkContainer.backend

    /**
     * Makes a single request with limit=200 and maps only the items in that one page, since no
     * further page is requested.
     */
    open suspend fun list(): AppResult<List<Member>> =
        when (val result = backend().send<PaginatedEnvelope<MemberDto>>(
            HttpMethod.Get, "/members", mapOf("limit" to "200"),
        )) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }

    /**
     * A Failure from send is returned as is, so callers still see its original AppError subtype,
     * such as Unauthenticated or Validation.
     */
    open suspend fun get(id: String): AppResult<Member> =
        when (val result = backend().send<DataEnvelope<MemberDto>>(HttpMethod.Get, "/members/$id")) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    /** Members for the sheets' pickers (finance, schedule); empty when the load fails. */
    suspend fun loadMembers(): List<Member> = (list() as? AppResult.Success)?.data.orEmpty()

    /**
     * Same as loadMembers, so a failed load also gives an empty list that looks the same as a
     * backend with no members.
     */
    suspend fun fetchMembers(): List<Member> = loadMembers()

    /** Group names, sorted alphabetically; empty when the load fails. */
    suspend fun fetchGroups(): List<String> =
        (listGroups() as? AppResult.Success)?.data.orEmpty().map { it.name }.sorted()

    /** Groups (`/groups`, paginated, `includeMembers=true`). */
    open suspend fun listGroups(): AppResult<List<TrainingGroup>> =
        when (val result = backend().send<PaginatedEnvelope<TrainingGroupDto>>(
            HttpMethod.Get, "/groups", mapOf("includeMembers" to "true"),
        )) {
            is AppResult.Success -> AppResult.Success(result.data.data.map { it.toDomain() })
            is AppResult.Failure -> result
        }

    /** POST /groups: a new group with no members yet. */
    open suspend fun createGroup(name: String, description: String): AppResult<TrainingGroup> =
        when (val result = backend().send<DataEnvelope<TrainingGroupDto>>(HttpMethod.Post, "/groups") {
            applyJsonBody(TrainingGroupDto(id = "", name = name, description = description))
        }) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    /**
     * Create and update send the same MemberRequestDto as a JSON body, and only the HTTP method
     * and path differ.
     */
    open suspend fun create(request: MemberRequestDto): AppResult<Member> =
        when (val result = backend().send<DataEnvelope<MemberDto>>(HttpMethod.Post, "/members") {
            applyJsonBody(request)
        }) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    open suspend fun update(id: String, request: MemberRequestDto): AppResult<Member> =
        when (val result = backend().send<DataEnvelope<MemberDto>>(HttpMethod.Put, "/members/$id") {
            applyJsonBody(request)
        }) {
            is AppResult.Success -> AppResult.Success(result.data.data.toDomain())
            is AppResult.Failure -> result
        }

    /** DELETE /members/{id}; the acknowledgement body is discarded. */
    open suspend fun delete(id: String): AppResult<Unit> =
        when (val result = backend().send<DeleteAck>(HttpMethod.Delete, "/members/$id") {
            applyJsonBody(null)
        }) {
            is AppResult.Success -> AppResult.Success(Unit)
            is AppResult.Failure -> result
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
    // The query is applied before configure and the method is set after it, so a configure block
    // can add a body or headers but cannot change the HTTP method.
    val response = try {
        val builder = HttpRequestBuilder()
        builder.url(resolve(path))
        builder.applyQuery(query)
        builder.configure()
        builder.method = method
        HttpStatement(builder, client).execute()
    } catch (e: Throwable) {
        // Any exception thrown while the request is built or executed becomes a Failure through
        // mapTransportError instead of propagating to the caller.
        return AppResult.Failure(mapTransportError(e))
    }
    val status = response.status.value
    return when {
        // Every 2xx status tries to decode T. If decoding throws, the result is AppError.Decode
        // carrying the exception message, or a fixed fallback text when the message is null.
        status in 200..299 -> try {
            AppResult.Success(response.body<T>())
        } catch (e: Throwable) {
            AppResult.Failure(AppError.Decode(e.message ?: "Failed to decode response"))
        }
        // This check comes before the 400..499 branch, so a 401 schedules a sign-out and returns
        // Unauthenticated rather than Validation. A 403, for example, falls through to Validation
        // with status 403 and the response text.
        status == 401 -> {
            scheduleSignOut()
            AppResult.Failure(AppError.Unauthenticated())
        }
        status in 400..499 -> AppResult.Failure(AppError.Validation(response.status.value, response.safeBodyText()))
        status in 500..599 -> AppResult.Failure(AppError.Server(response.status.value, response.safeBodyText()))
        else -> AppResult.Failure(AppError.Unknown("Unexpected HTTP ${response.status.value}"))
    }
}
