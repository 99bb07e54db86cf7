package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/** Field names as in PlannerEventRequestDto; times are "HH:mm" or "HH:mm:ss". */
@Serializable
data class PlannerEventDto(
    val id: String,
    val coachId: String? = null,
    val name: String,
    val description: String? = null,
    val date: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val allDay: Boolean = false,
    val location: String = "",
    val locationUrl: String? = null,
    val memberIds: List<String> = emptyList(),
    val eventType: String? = null,
    val status: String? = null,
    val notes: String? = null,
    val cost: Double? = null,
    val registrationDeadline: String? = null,
    val maxParticipants: Int? = null,
    val externalUrl: String? = null,
)
