/*
 * Holds one training session record as a plain serializable value, with dates and timestamps kept
 * as raw strings and related records referenced by string ids.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Because of the generated serializer, decoding fails when id or title is missing, while every
 * other field takes its listed default, such as null, 0, false or an empty list.
 */
@Serializable
data class TrainingSessionDto(
    val id: String,
    val coachId: String? = null,
    val title: String,
    val date: String? = null,
    val duration: Int = 0,
    val trainingType: String? = null,
    val groupName: String? = null,
    val memberId: String? = null,
    val gym: String? = null,
    val attendeeIds: List<String> = emptyList(),
    val warmupRoutine: String? = null,
    val techniques: List<String> = emptyList(),
    val sparringPlan: String? = null,
    val cooldownExercises: String? = null,
    val notes: String? = null,
    val templateId: String? = null,
    val completed: Boolean = false,
    val cancelled: Boolean = false,
    val roundsCount: Int? = null,
    val roundDuration: Int? = null,
    val conditioningTypes: List<String>? = null,
    val drills: List<String>? = null,
    val gameplan: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val deletedAt: String? = null
)
