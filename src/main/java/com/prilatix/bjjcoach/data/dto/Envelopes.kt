package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/** A single item: `{"data": {...}}`. */
@Serializable
data class DataEnvelope<T>(val data: T)

/** One page of a list: `{"data": [...], "total": n, "limit": l, "offset": o}`. */
@Serializable
data class PaginatedEnvelope<T>(
    val data: List<T>,
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
)

/** Answer to a DELETE: `{"data": {"id": "…", "deleted": true}}`; read and dropped by callers. */
@Serializable
data class DeleteAck(val data: DeleteAckData? = null)

@Serializable
data class DeleteAckData(val id: String? = null, val deleted: Boolean = false)
