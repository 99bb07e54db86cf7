/*
 * Holds one planner event's scheduling, attendee, status and registration details, with two
 * derived properties computed from its kind and its start time.
 */
package com.prilatix.bjjcoach.data.model

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

data class PlannerEvent(
    val id: String,
    val coachId: String? = null,
    val name: String,
    val description: String? = null,
    val date: LocalDate,
    val startTime: LocalTime? = null,
    val endTime: LocalTime? = null,
    val allDay: Boolean = false,
    val location: String,
    val locationUrl: String? = null,
    val memberIds: List<String> = emptyList(),
    val eventType: PlannerEventKind = PlannerEventKind.Other,
    val status: PlannerEventStatus = PlannerEventStatus.Scheduled,
    val notes: String? = null,
    val cost: Double? = null,
    val registrationDeadline: LocalDate? = null,
    val maxParticipants: Int? = null,
    val externalUrl: String? = null,
) {
    /**
     * True only when the kind is Competition; the status is not checked, so a cancelled
     * competition still counts.
     */
    val isCompetition: Boolean get() = eventType == PlannerEventKind.Competition

    /**
     * With no startTime this falls back to midnight, so an untimed event gives its date at 00:00;
     * endTime and allDay play no part.
     */
    val dateTime: LocalDateTime
        get() = LocalDateTime.of(date, startTime ?: LocalTime.MIDNIGHT)
}
