/*
 * Describes a member by belt level, groups and display initials; email and phone default to empty
 * strings, while weight, gender and both dates default to null.
 */
package com.prilatix.bjjcoach.data.mock

import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import java.time.LocalDate

data class MockMember(
    val id: String,
    val name: String,
    val belt: BeltLevel,
    val groups: List<String>,
    val avatarInitials: String,
    val email: String = "",
    val phone: String = "",
    val weightKg: Double? = null,
    val gender: String? = null,
    val birthDate: LocalDate? = null,
    val joinedOn: LocalDate? = null,
)
