package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.TrainingSession

import java.time.LocalDate

/**
 * Builds the seven [ScheduleDay] cells for the week starting at [weekStart].
 *
 * The "today" marker compares each cell's date against [today], which
 * defaults to [LocalDate.now].
 *
 * Sessions with a null [TrainingSession.date] are excluded from the counts.
 */
fun List<TrainingSession>.toWeekDays(weekStart: LocalDate, today: LocalDate = LocalDate.now()): List<ScheduleDay> {
    // Time of day is dropped so all sessions on one calendar date are counted together.
    val counts = mapNotNull { it.date?.toLocalDate() }.groupingBy { it }.eachCount()
    // Offsets 0 to 6 give exactly seven cells; days without sessions get a count of 0.
    return (0L until 7L).map { offset ->
        val date = weekStart.plusDays(offset)
        ScheduleDay(
            date = date,
            isToday = date == today,
            sessionCount = counts[date] ?: 0,
        )
    }
}
