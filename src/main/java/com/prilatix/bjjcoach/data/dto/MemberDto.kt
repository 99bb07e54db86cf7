package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id and name are required; the rest mirrors MemberRequestDto plus the server's fields.
 */
@Serializable
data class MemberDto(
    val id: String,
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val belt: String? = null,
    val gender: String? = null,
    val dateOfBirth: String? = null,
    val weight: Double? = null,
    val groups: List<String>? = null,
    val division: String? = null,
    val weightClass: String? = null,
    val isActive: Boolean = true,
    val notes: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
