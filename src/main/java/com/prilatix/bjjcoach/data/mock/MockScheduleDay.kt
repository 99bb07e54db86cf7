/*
 * Holds one calendar day with a today flag and its session count.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockScheduleDay(
    val date: LocalDate,
    val isToday: Boolean,
    val sessionCount: Int,
)
