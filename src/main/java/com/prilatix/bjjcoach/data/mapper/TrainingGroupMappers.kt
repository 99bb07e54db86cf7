/*
 * Maps training-group DTOs and their members to domain objects, turning timestamps into Instants
 * and belt strings into BeltLevel values.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.TrainingGroupDto
import com.prilatix.bjjcoach.data.dto.TrainingGroupMemberDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.model.TrainingGroup
import com.prilatix.bjjcoach.data.model.TrainingGroupMember
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel

/**
 * A null member list stays null rather than becoming empty.
 */
fun TrainingGroupDto.toDomain(): TrainingGroup = TrainingGroup(
    id = id,
    name = name,
    description = description,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
    memberCount = memberCount,
    members = members?.map { it.toDomain() }
)

fun TrainingGroupMemberDto.toDomain(): TrainingGroupMember {
    // A blank or absent belt gives null. Otherwise an exact enum-name match is tried first, then a
    // case-insensitive one, and a string that matches no level also gives null.
    val beltLevel = belt?.takeIf { it.isNotBlank() }?.let { rawValue ->
        runCatching { BeltLevel.valueOf(rawValue) }.getOrElse {
            BeltLevel.values().firstOrNull { level -> level.name.equals(rawValue, ignoreCase = true) }
        }
    }

    return TrainingGroupMember(
        id = id,
        name = name,
        belt = beltLevel
    )
}
