/*
 * Names a group, lists its members by id and records its creation date.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockGroup(
    val id: String,
    val name: String,
    val description: String,
    val memberIds: List<String>,
    val createdAt: LocalDate,
)
