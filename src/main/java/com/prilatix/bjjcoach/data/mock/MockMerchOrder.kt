/*
 * Immutable merch order whose total is derived from its line items.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockMerchOrder(
    val id: String,
    val athleteName: String,
    val createdAt: LocalDate,
    val status: MockOrderStatus,
    val lineItems: List<MockMerchOrderLineItem>,
) {
    /**
     * Recomputed on each read: sum of unitPriceCents × quantity, e.g. 2 × 1500 + 1 × 2500 = 5500;
     * an empty list gives 0.
     */
    val totalCents: Long get() = lineItems.sumOf { it.unitPriceCents * it.quantity }
}
