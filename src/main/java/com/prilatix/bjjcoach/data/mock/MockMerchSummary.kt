/*
 * Totals one period's merch revenue against restock spending in cents; the net can be negative.
 */
package com.prilatix.bjjcoach.data.mock

data class MockMerchSummary(
    val period: MockMerchPeriod,
    val revenueCents: Long,
    val restockSpendCents: Long,
) {
    val netCents: Long get() = revenueCents - restockSpendCents
}
