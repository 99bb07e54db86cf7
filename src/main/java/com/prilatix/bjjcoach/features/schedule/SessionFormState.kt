/*
 * Holds a session form's editable fields as text and java.time values, validates them, and builds
 * the request body from them. fromDomain fills the form from a loaded session and falls back to
 * defaults where values are missing or Unknown. toRequest trims text fields and sends blank
 * optional fields and an empty attendee list as null. It parses the duration with toInt, so
 * isValid should be true before it is called.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.dto.TrainingSessionRequestDto
import com.prilatix.bjjcoach.data.mapper.toWireName
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.data.model.TrainingType
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

data class SessionFormState(
    val title: String = "",
    val groupName: String = "",
    val trainingType: TrainingType = TrainingType.Technique,
    val durationText: String = "75",
    val notes: String = "",
    val date: LocalDate = LocalDate.now().plusDays(1),
    val time: LocalTime = LocalTime.of(18, 0),
    val gym: String = "",
    val attendeeIds: List<String> = emptyList(),
    val warmup: String = "",
    val sparring: String = "",
    val cooldown: String = "",
) {
    /**
     * A form is valid only with a non-blank title and a duration that parses as whole minutes from
     * 15 to 480 inclusive, so "14", "481" and "1h" all fail.
     */
    val isValid: Boolean
        get() = title.isNotBlank() &&
            durationText.toIntOrNull()?.let { it in 15..480 } == true

    fun toRequest(): TrainingSessionRequestDto {
        val local = LocalDateTime.of(date, time)
        // The chosen local date and time are placed in the device's default zone, so 18:00 on a
        // device at UTC+2 is sent as an ISO string ending in "+02:00".
        val offset = local.atZone(ZoneId.systemDefault()).toOffsetDateTime()
        return TrainingSessionRequestDto(
            title = title.trim(),
            date = offset.toString(),
            duration = durationText.toInt(),
            trainingType = trainingType.toWireName(),
            groupName = groupName.trim().ifBlank { null },
            notes = notes.trim().ifBlank { null },
            gym = gym.trim().ifBlank { null },
            attendeeIds = attendeeIds.ifEmpty { null },
            warmupRoutine = warmup.trim().ifBlank { null },
            sparringPlan = sparring.trim().ifBlank { null },
            cooldownExercises = cooldown.trim().ifBlank { null },
        )
    }

    companion object {
        /**
         * Unknown is left out of this list, matching fromDomain, which replaces Unknown with
         * Technique.
         */
        val selectableTypes: List<TrainingType> = listOf(
            TrainingType.Technique,
            TrainingType.Sparring,
            TrainingType.Drilling,
            TrainingType.Conditioning,
            TrainingType.OpenMat,
            TrainingType.CompetitionPrep,
        )

        fun default(): SessionFormState = SessionFormState()

        fun fromDomain(session: TrainingSession): SessionFormState {
            // A session without a date opens at tomorrow 18:00, and the seconds and nanoseconds of
            // the current time are kept.
            val start = session.date ?: LocalDateTime.now().plusDays(1).withHour(18).withMinute(0)
            return SessionFormState(
                title = session.title,
                groupName = session.group.orEmpty(),
                trainingType = session.trainingType.takeIf { it != TrainingType.Unknown } ?: TrainingType.Technique,
                durationText = session.duration.toMinutes().toString().ifBlank { "75" },
                notes = session.notes.orEmpty(),
                date = start.toLocalDate(),
                time = start.toLocalTime(),
                gym = session.gym.orEmpty(),
                attendeeIds = session.attendeeIds,
                warmup = session.warmupRoutine.orEmpty(),
                sparring = session.sparringPlan.orEmpty(),
                cooldown = session.cooldownExercises.orEmpty(),
            )
        }
    }
}
