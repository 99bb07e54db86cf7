/*
 * Identifies a training group member by id and name; belt is optional.
 */
package com.prilatix.bjjcoach.data.model

import com.prilatix.bjjcoach.designsystem.theme.BeltLevel

data class TrainingGroupMember(
    val id: String,
    val name: String,
    val belt: BeltLevel? = null,
)
