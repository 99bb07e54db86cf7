package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.PlannerEventDto
import com.prilatix.bjjcoach.data.dto.PlannerEventRequestDto
import com.prilatix.bjjcoach.data.dto.toLocalDateOrNull
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.data.model.PlannerEventKind
import com.prilatix.bjjcoach.data.model.PlannerEventStatus
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Outbound times always use this pattern, so seconds read on the way in are dropped: 18:30:15 is
 * sent back as 18:30.
 */
private val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
/**
 * Used only as the second attempt when parsing inbound times.
 */
private val timeWithSecondsFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

fun PlannerEventDto.toDomain(): PlannerEvent {
    // When the date string yields no LocalDate, the event is placed on the current day rather than
    // rejected.
    val eventDate = date.toLocalDateOrNull() ?: LocalDate.now()
    return PlannerEvent(
        id = id,
        coachId = coachId,
        name = name,
        description = description,
        date = eventDate,
        startTime = startTime.toLocalTimeOrNull(),
        endTime = endTime.toLocalTimeOrNull(),
        allDay = allDay,
        location = location,
        locationUrl = locationUrl,
        memberIds = memberIds,
        eventType = eventType.toPlannerEventKind(),
        status = status.toPlannerEventStatus(),
        notes = notes,
        cost = cost,
        registrationDeadline = registrationDeadline?.toLocalDateOrNull(),
        maxParticipants = maxParticipants,
        externalUrl = externalUrl
    )
}

/**
 * The request carries no id or coachId, and dates go out in LocalDate's ISO yyyy-MM-dd form.
 */
fun PlannerEvent.toRequest(): PlannerEventRequestDto {
    return PlannerEventRequestDto(
        name = name,
        date = date.toString(),
        location = location,
        allDay = allDay,
        status = status.toWireName(),
        description = description,
        startTime = startTime?.format(timeFormatter),
        endTime = endTime?.format(timeFormatter),
        locationUrl = locationUrl,
        memberIds = memberIds,
        eventType = eventType.toWireName(),
        notes = notes,
        cost = cost,
        registrationDeadline = registrationDeadline?.toString(),
        maxParticipants = maxParticipants,
        externalUrl = externalUrl
    )
}

fun PlannerEventKind.toWireName(): String = when (this) {
    PlannerEventKind.Seminar -> "Seminar"
    PlannerEventKind.Competition -> "Competition"
    // This is the only kind whose wire name contains a space. The parser below lower-cases it, so
    // it round-trips.
    PlannerEventKind.BeltCeremony -> "Belt Ceremony"
    PlannerEventKind.Other -> "Other"
}

fun PlannerEventStatus.toWireName(): String = when (this) {
    PlannerEventStatus.Scheduled -> "scheduled"
    PlannerEventStatus.Confirmed -> "confirmed"
    PlannerEventStatus.Cancelled -> "cancelled"
    PlannerEventStatus.Completed -> "completed"
}

/**
 * Matching ignores case and surrounding spaces, so " SEMINAR " becomes Seminar; null or any
 * unknown name falls back to Other.
 */
private fun String?.toPlannerEventKind(): PlannerEventKind = when (this?.trim()?.lowercase()) {
    "seminar" -> PlannerEventKind.Seminar
    "competition" -> PlannerEventKind.Competition
    "belt ceremony" -> PlannerEventKind.BeltCeremony
    "other" -> PlannerEventKind.Other
    else -> PlannerEventKind.Other
}

/**
 * Uses the same matching as the kind parser; null or an unknown status becomes Scheduled.
 */
private fun String?.toPlannerEventStatus(): PlannerEventStatus = when (this?.trim()?.lowercase()) {
    "scheduled" -> PlannerEventStatus.Scheduled
    "confirmed" -> PlannerEventStatus.Confirmed
    "cancelled" -> PlannerEventStatus.Cancelled
    "completed" -> PlannerEventStatus.Completed
    else -> PlannerEventStatus.Scheduled
}

/**
 * Tries HH:mm first and HH:mm:ss only if that throws, so "07:05" parses directly and "07:05:30"
 * parses on the retry; a blank string or any other format yields null.
 */
private fun String?.toLocalTimeOrNull(): LocalTime? {
    if (this.isNullOrBlank()) return null
    return runCatching { LocalTime.parse(this, timeFormatter) }
        .recoverCatching { LocalTime.parse(this, timeWithSecondsFormatter) }
        .getOrNull()
}
