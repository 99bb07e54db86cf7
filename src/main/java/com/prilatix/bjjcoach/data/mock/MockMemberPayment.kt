/*
 * Immutable payment record linking a memberId to a dated amount, category and MockPaymentStatus.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockMemberPayment(
    val id: String,
    val memberId: String,
    val date: LocalDate,
    val amount: Double,
    val category: String,
    val status: MockPaymentStatus,
)
