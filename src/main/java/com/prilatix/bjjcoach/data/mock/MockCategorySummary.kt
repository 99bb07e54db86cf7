/*
 * Holds one category's transaction count with its income and expense totals.
 */
package com.prilatix.bjjcoach.data.mock

data class MockCategorySummary(
    val category: String,
    val transactionCount: Int,
    val totalIncome: Double,
    val totalExpenses: Double,
) {
    /**
     * Not stored but recomputed on each read, so 500.0 income and 120.0 expenses give 380.0.
     */
    val netAmount: Double
        get() = totalIncome - totalExpenses
}
