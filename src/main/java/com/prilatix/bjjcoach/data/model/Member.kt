package com.prilatix.bjjcoach.data.model

import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import java.time.Instant
import java.time.LocalDate
import java.time.Period

/**
 * A gym member. The display strings (sex … phoneNumber) are filled by the mapper and stored, so
 * screens can smart-cast them after a blank check.
 */
data class Member(
    val id: String,
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val belt: BeltLevel? = null,
    val gender: Gender? = null,
    val dateOfBirth: LocalDate? = null,
    val weightKg: Double? = null,
    val groups: List<String> = emptyList(),
    val division: String? = null,
    val weightClass: String? = null,
    val isActive: Boolean = true,
    val notes: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
    val sex: String? = null,
    val ageGroup: String? = null,
    val weightBracket: String? = null,
    val dietGoal: String? = null,
    val memberSince: String? = null,
    val phoneNumber: String? = null,
) {
    /** Whole years since [dateOfBirth]; null without it. */
    val age: Int? get() = dateOfBirth?.let { Period.between(it, LocalDate.now()).years }

    /** The groups the member trains in, as one line. */
    val program: String get() = groups.joinToString(", ")
}
