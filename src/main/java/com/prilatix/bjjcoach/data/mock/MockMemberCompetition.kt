/*
 * Immutable record of one competition a member entered, with a free-text result.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockMemberCompetition(
    val id: String,
    val memberId: String,
    val date: LocalDate,
    val name: String,
    val location: String,
    val result: String,
)
