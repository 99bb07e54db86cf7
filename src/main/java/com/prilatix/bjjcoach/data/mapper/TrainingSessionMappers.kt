/*
 * Converts training-session DTOs into the domain model, turning raw numbers into Durations and
 * free-form type strings into enums. The parsers accept names in any case and with surrounding
 * spaces, and they map anything unrecognized to an Unknown value instead of failing. toWireName
 * converts training types in the other direction, from enum to string.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.TrainingSessionDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.dto.toLocalDateTimeOrNull
import com.prilatix.bjjcoach.data.model.ConditioningType
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.data.model.TrainingType
import java.time.Duration

fun TrainingSessionDto.toDomain(): TrainingSession = TrainingSession(
    id = id,
    title = title,
    date = date.toLocalDateTimeOrNull(),
    duration = Duration.ofMinutes(duration.coerceAtLeast(0).toLong()),
    trainingType = trainingType.toTrainingType(),
    group = groupName,
    memberId = memberId,
    gym = gym,
    attendeeIds = attendeeIds,
    warmupRoutine = warmupRoutine,
    techniques = techniques,
    sparringPlan = sparringPlan,
    cooldownExercises = cooldownExercises,
    notes = notes,
    templateId = templateId,
    completed = completed,
    cancelled = cancelled,
    roundsCount = roundsCount,
    roundDuration = roundDuration?.takeIf { it > 0 }?.let { Duration.ofSeconds(it.toLong()) },
    conditioningTypes = conditioningTypes.orEmpty().map { it.toConditioningType() },
    drills = drills.orEmpty(),
    gameplan = gameplan,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull()
)

fun TrainingType.toWireName(): String = when (this) {
    TrainingType.Technique -> "Technique"
    TrainingType.Sparring -> "Sparring"
    TrainingType.Conditioning -> "Conditioning"
    TrainingType.Drilling -> "Drilling"
    TrainingType.OpenMat -> "Open Mat"
    TrainingType.CompetitionPrep -> "Competition Prep"
    TrainingType.Private -> "Private"
    // Unknown has no wire name of its own and is written as Technique, so a session with an
    // unrecognized type goes out as Technique.
    TrainingType.Unknown -> "Technique"
}

/**
 * Both the spaced wire form and a run-together form are accepted, so "Open Mat" and "openmat" both
 * give OpenMat.
 */
private fun String?.toTrainingType(): TrainingType = when (this?.trim()?.lowercase()) {
    "technique" -> TrainingType.Technique
    "sparring" -> TrainingType.Sparring
    "conditioning" -> TrainingType.Conditioning
    "drilling" -> TrainingType.Drilling
    "open mat", "openmat" -> TrainingType.OpenMat
    "competition prep", "competitionprep" -> TrainingType.CompetitionPrep
    "private" -> TrainingType.Private
    else -> TrainingType.Unknown
}

private fun String?.toConditioningType(): ConditioningType = when (this?.trim()?.lowercase()) {
    "strength" -> ConditioningType.Strength
    "endurance" -> ConditioningType.Endurance
    "mobility" -> ConditioningType.Mobility
    "explosive" -> ConditioningType.Explosive
    "recovery" -> ConditioningType.Recovery
    else -> ConditioningType.Unknown
}
