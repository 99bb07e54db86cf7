package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/** members is sent only when the list is asked for with includeMembers=true. */
@Serializable
data class TrainingGroupDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val memberCount: Int = 0,
    val members: List<TrainingGroupMemberDto>? = null,
)

@Serializable
data class TrainingGroupMemberDto(
    val id: String,
    val name: String,
    val belt: String? = null,
)
