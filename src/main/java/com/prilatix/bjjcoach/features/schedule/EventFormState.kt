/*
 * Immutable form model for a planner event, with a default factory, a mapper from an existing
 * domain event and a converter to the request sent over the wire. fromDomain fills gaps with
 * defaults: an 18:00 start and a 90-minute duration. toRequest trims text, drops blank optional
 * fields and formats the date and times as strings. isValid checks only title and location.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.dto.PlannerEventRequestDto
import com.prilatix.bjjcoach.data.mapper.toWireName
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.data.model.PlannerEventKind
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Form state for creating or editing a planner event.
 *
 * `attendeeIds` are passed straight through on save.
 */
data class EventFormState(
    val title: String = "",
    val location: String = "",
    val locationUrl: String = "",
    val notes: String = "",
    val date: LocalDate = LocalDate.now(),
    val startTime: LocalTime = LocalTime.of(18, 0),
    val endTime: LocalTime? = LocalTime.of(19, 30),
    val durationMinutes: Int = 90,
    val allDay: Boolean = false,
    val eventKind: PlannerEventKind = PlannerEventKind.Seminar,
    val isCompetition: Boolean = false,
    val attendeeIds: List<String> = emptyList(),
    val costText: String = "",
) {
    /**
     * Whitespace-only text fails, because isNotBlank ignores whitespace. Times, date and cost are
     * not checked.
     */
    val isValid: Boolean get() = title.isNotBlank() && location.isNotBlank()

    fun toRequest(): PlannerEventRequestDto {
        // All-day events send neither time. For example, allDay with startTime 18:00 yields a null
        // startStr.
        val startStr = if (allDay) null else startTime.format(timeFormatter)
        val endStr = when {
            allDay -> null
            // The time is formatted as HH:mm, so 19:30 becomes "19:30". durationMinutes is never
            // sent; only endTime reaches the request.
            endTime != null -> endTime.format(timeFormatter)
            else -> null
        }
        return PlannerEventRequestDto(
            name = title.trim(),
            date = date.format(DateTimeFormatter.ISO_LOCAL_DATE),
            location = location.trim(),
            allDay = allDay,
            status = "scheduled",
            description = null,
            startTime = startStr,
            endTime = endStr,
            locationUrl = locationUrl.trim().takeIf { it.isNotBlank() },
            memberIds = attendeeIds,
            eventType = eventKind.toWireName(),
            notes = notes.trim().takeIf { it.isNotBlank() },
            cost = costText.toDoubleOrNull(),
        )
    }

    companion object {
        /** Kinds the event form lets the user pick. */
        val selectableKinds: List<PlannerEventKind> = listOf(
            PlannerEventKind.Seminar,
            PlannerEventKind.BeltCeremony,
            PlannerEventKind.Other,
        )

        private val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

        /**
         * Competition is not in selectableKinds, so a form made here with isCompetition true holds
         * a kind the picker does not list.
         */
        fun default(isCompetition: Boolean = false): EventFormState =
            EventFormState(
                eventKind = if (isCompetition) PlannerEventKind.Competition else PlannerEventKind.Seminar,
                isCompetition = isCompetition,
            )

        fun fromDomain(event: PlannerEvent): EventFormState {
            // A missing start becomes 18:00, both in the form and in the duration calculation
            // below.
            val start = event.startTime ?: LocalTime.of(18, 0)
            val end = event.endTime
            // Start 18:00 with end 19:30 gives 90. End 17:00 gives -60, which fails the >0 check
            // and falls back to 90. No end also gives 90.
            val durationMinutes = end?.let {
                Duration.between(start, it).toMinutes().toInt()
            }?.takeIf { it > 0 } ?: 90
            // costText comes from Double.toString, so a cost of 25.0 shows as "25.0" and parses
            // back to the same value.
            return EventFormState(
                title = event.name,
                location = event.location,
                locationUrl = event.locationUrl.orEmpty(),
                notes = event.notes.orEmpty(),
                date = event.date,
                startTime = start,
                endTime = end,
                durationMinutes = durationMinutes,
                allDay = event.allDay,
                eventKind = event.eventType,
                isCompetition = event.isCompetition,
                attendeeIds = event.memberIds,
                costText = event.cost?.toString().orEmpty(),
            )
        }

        /**
         * Shares the same HH:mm formatter inside the module, so other code formats times the way
         * toRequest does.
         */
        internal val timePattern get() = timeFormatter
    }
}
