/*
 * Describes a training group, holding memberCount as its own field, independent of the nullable
 * members list.
 */
package com.prilatix.bjjcoach.data.model

import java.time.Instant

data class TrainingGroup(
    val id: String,
    val name: String,
    val description: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
    val memberCount: Int = 0,
    val members: List<TrainingGroupMember>? = null,
)
