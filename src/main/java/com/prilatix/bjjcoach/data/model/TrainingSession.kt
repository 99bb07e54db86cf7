/*
 * Holds one training session as an immutable value; only id and title must be given, and every
 * other field defaults to null, zero, empty or Unknown.
 */
package com.prilatix.bjjcoach.data.model

import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime

/**
 * As a data class, equality compares every field, lists included, and copy() changes fields;
 * duration defaults to zero, while unset roundsCount and roundDuration stay null.
 */
data class TrainingSession(
    val id: String,
    val title: String,
    val date: LocalDateTime? = null,
    val duration: Duration = Duration.ZERO,
    val trainingType: TrainingType = TrainingType.Unknown,
    val group: String? = null,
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
    val roundDuration: Duration? = null,
    val conditioningTypes: List<ConditioningType> = emptyList(),
    val drills: List<String> = emptyList(),
    val gameplan: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null
)
