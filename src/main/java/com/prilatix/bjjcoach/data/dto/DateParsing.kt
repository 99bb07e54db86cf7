package com.prilatix.bjjcoach.data.dto

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId

// Wire dates are ISO-8601. Null, blank or unreadable text gives null; these never throw.

/** `2024-03-05T18:30:00Z` or with an offset (`+02:00`), with or without fractional seconds. */
fun String?.toInstantOrNull(): Instant? {
    val text = this?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { Instant.parse(text) }
        .recoverCatching { OffsetDateTime.parse(text).toInstant() }
        .getOrNull()
}

/**
 * `yyyy-MM-dd`, or the date part of a full timestamp as written (a date stays the same day in
 * every zone).
 */
fun String?.toLocalDateOrNull(): LocalDate? {
    val text = this?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { LocalDate.parse(text) }
        .recoverCatching { OffsetDateTime.parse(text).toLocalDate() }
        .recoverCatching { LocalDateTime.parse(text).toLocalDate() }
        .getOrNull()
}

/**
 * A timestamp with an offset or `Z` is the same instant on the device's clock (an 18:00 session
 * saved with the device offset reads back as 18:00); one without an offset is taken as written.
 */
fun String?.toLocalDateTimeOrNull(): LocalDateTime? {
    val text = this?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching {
        OffsetDateTime.parse(text).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }
        .recoverCatching { LocalDateTime.parse(text) }
        .getOrNull()
}
