/*
 * One dated diet entry for the member in memberId, with whole-number calories and protein grams.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockDietRecord(
    val id: String,
    val memberId: String,
    val date: LocalDate,
    val summary: String,
    val calories: Int,
    val proteinGrams: Int,
)
