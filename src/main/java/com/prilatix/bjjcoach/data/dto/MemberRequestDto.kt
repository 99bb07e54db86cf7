/*
 * Carries a member's details as a kotlinx-serializable request body, where only the name is
 * required.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Every field except name defaults to null, so input missing those keys still decodes.
 */
@Serializable
data class MemberRequestDto(
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val belt: String? = null,
    val groups: List<String>? = null,
    val gender: String? = null,
    val dateOfBirth: String? = null,
    val weight: Double? = null,
    val division: String? = null,
    val weightClass: String? = null,
    val notes: String? = null
)
