/*
 * Records a merch sale or restock along with its line items.
 */
package com.prilatix.bjjcoach.data.mock

import java.time.LocalDate

data class MockMerchSale(
    val id: String,
    val type: MockSaleType,
    val createdAt: LocalDate,
    val time: String,
    val memberName: String?,
    val lineItems: List<MockMerchOrderLineItem>,
    val notes: String = "",
) {
    /**
     * Adds up unit price times quantity for each item, so an empty list gives 0.
     */
    val totalCents: Long get() = lineItems.sumOf { it.unitPriceCents * it.quantity }
}
