package com.prilatix.bjjcoach.features.schedule

import java.time.LocalDate

/**
 * One day cell in the week view.
 *
 * @property date the calendar date this cell represents.
 * @property isToday true when this cell corresponds to the current day.
 * @property sessionCount how many sessions are scheduled on this day.
 */
data class ScheduleDay(val date: LocalDate, val isToday: Boolean, val sessionCount: Int)
