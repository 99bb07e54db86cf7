package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.MemberDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.dto.toLocalDateOrNull
import com.prilatix.bjjcoach.data.model.Gender
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Belt and gender fall back to a case-insensitive match when the exact name fails. Blank or
 * unmatched values become null, so one bad field never fails the whole member. The display strings
 * are stored: sex from gender, age group from division, weight bracket from weight class, member
 * since from createdAt on the device's calendar.
 */
internal fun MemberDto.toDomain(): Member = Member(
    id = id,
    name = name,
    email = email,
    phone = phone,
    belt = belt?.takeIf { it.isNotBlank() }?.let { beltRaw ->
        runCatching { BeltLevel.valueOf(beltRaw) }.getOrNull()
            ?: BeltLevel.entries.firstOrNull { it.name.equals(beltRaw, ignoreCase = true) }
    },
    gender = gender?.takeIf { it.isNotBlank() }?.let { genderRaw ->
        runCatching { Gender.valueOf(genderRaw) }.getOrNull()
            ?: Gender.entries.firstOrNull { it.name.equals(genderRaw, ignoreCase = true) }
    },
    dateOfBirth = dateOfBirth.toLocalDateOrNull(),
    weightKg = weight,
    groups = groups.orEmpty(),
    division = division,
    weightClass = weightClass,
    isActive = isActive,
    notes = notes,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
    sex = gender?.takeIf { it.isNotBlank() },
    ageGroup = division,
    weightBracket = weightClass,
    memberSince = createdAt.toInstantOrNull()?.atZone(ZoneId.systemDefault())?.format(memberSinceFormat),
    phoneNumber = phone,
)

private val memberSinceFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy")
