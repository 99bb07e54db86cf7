package com.prilatix.bjjcoach.features.members

import com.prilatix.bjjcoach.data.dto.MemberRequestDto
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel

/**
 * Form model for creating/editing a member.
 * Detached from any DTO so the screen is pure presentation.
 */
data class MemberFormState(
    val name: String = "",
    val email: String = "",
    val belt: BeltLevel = BeltLevel.White,
    val groups: List<String> = emptyList(),
    /** The member being edited; the fields the form does not show are sent back unchanged. */
    val original: Member? = null,
) {
    /**
     * Domain → form projection (edit mode).
     */
    companion object {
        /**
         * A missing email becomes blank, which toRequest sends back as null; a missing belt
         * becomes White, so saving an unchanged form sends White.
         */
        fun fromDomain(member: Member): MemberFormState =
            MemberFormState(
                name = member.name,
                email = member.email.orEmpty(),
                belt = member.belt ?: BeltLevel.White,
                groups = member.groups,
                original = member,
            )
    }

    /**
     * Builds the request; a blank email and empty groups are omitted.
     */
    fun toRequest(): MemberRequestDto =
        MemberRequestDto(
            name = name.trim(),
            email = email.trim().ifBlank { null },
            // Canonical enum wire name.
            belt = belt.name,
            groups = groups.ifEmpty { null },
            phone = original?.phone,
            gender = original?.gender?.name,
            dateOfBirth = original?.dateOfBirth?.toString(),
            weight = original?.weightKg,
            division = original?.division,
            weightClass = original?.weightClass,
            notes = original?.notes,
        )
}
