/*
 * Carries a training session's details as a serializable payload; title, date, duration and
 * trainingType are required, and every other field defaults to null when omitted.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * With default Json settings, kotlinx.serialization leaves out fields still equal to their null
 * defaults, so unset optional fields do not appear in the encoded output.
 */
@Serializable
data class TrainingSessionRequestDto(
    val title: String,
    val date: String,
    val duration: Int,
    val trainingType: String,
    val groupName: String? = null,
    val memberId: String? = null,
    val gym: String? = null,
    val notes: String? = null,
    val techniques: List<String>? = null,
    val attendeeIds: List<String>? = null,
    val warmupRoutine: String? = null,
    val sparringPlan: String? = null,
    val cooldownExercises: String? = null,
)
