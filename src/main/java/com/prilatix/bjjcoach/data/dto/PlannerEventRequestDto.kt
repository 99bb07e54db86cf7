package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

// Field names are camelCase on the wire (NOT snake_case).
@Serializable
data class PlannerEventRequestDto(
    val name: String,
    val date: String,
    val location: String,
    val allDay: Boolean = false,
    val status: String = "scheduled",
    val description: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val locationUrl: String? = null,
    val memberIds: List<String> = emptyList(),
    val eventType: String? = null,
    val notes: String? = null,
    val cost: Double? = null, // decimal
    val registrationDeadline: String? = null,
    val maxParticipants: Int? = null,
    val externalUrl: String? = null,
)
