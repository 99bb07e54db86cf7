package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.MemberDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.dto.toLocalDateOrNull
import com.prilatix.bjjcoach.data.model.Gender
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel

/**
 * Belt and gender fall back to a case-insensitive match when the exact name fails. Blank or
 * unmatched values become null, so one bad field never fails the whole member. The DTO's groups
 * field feeds classes.
 */
internal fun MemberDto.toDomain(): Member = Member(
    id = id,
    name = name,
    email = email,
    phone = phone,
    beltLevel = belt?.takeIf { it.isNotBlank() }?.let { beltRaw ->
        runCatching { BeltLevel.valueOf(beltRaw) }.getOrNull()
            ?: BeltLevel.entries.firstOrNull { it.name.equals(beltRaw, ignoreCase = true) }
    },
    gender = gender?.takeIf { it.isNotBlank() }?.let { genderRaw ->
        runCatching { Gender.valueOf(genderRaw) }.getOrNull()
            ?: Gender.entries.firstOrNull { it.name.equals(genderRaw, ignoreCase = true) }
    },
    dateOfBirth = dateOfBirth.toLocalDateOrNull(),
    weight = weight,
    classes = groups,
    division = division,
    weightClass = weightClass,
    isActive = isActive,
    notes = notes,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
)
