/*
 * Unwraps response envelopes, applying the given mapper to the single payload or each paginated
 * entry.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.data.dto.PaginatedEnvelope

internal fun <T, R> DataEnvelope<T>.toDomain(mapItem: (T) -> R): R = mapItem(data)

internal fun <T, R> PaginatedEnvelope<T>.toDomain(mapItem: (T) -> R): List<R> =
    data.map(mapItem)
