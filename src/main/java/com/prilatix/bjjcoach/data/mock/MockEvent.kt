/*
 * Describes an event at a date and time; only id, title, location and date must be given, and
 * every other field has a default.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDateTime

data class MockEvent(
    val id: String,
    val title: String,
    val location: String,
    val date: LocalDateTime,
    val durationMinutes: Int? = null,
    val attendeeFirstNames: List<String> = emptyList(),
    val isCompetition: Boolean = false,
    val notes: String = "",
)
