/*
 * Holds the finance overview state: category summaries, income and expense totals, and the net
 * between them.
 */
package com.prilatix.bjjcoach.features.finance

// ── State models ────────────────────────────────────────────────────────────

data class FinanceOverview(
    val categories: List<CategorySummary>,
    val totalIncome: Double,
    val totalExpenses: Double,
) {
    /**
     * It is worked out on each read, so income 500 and expenses 620 give -120.
     */
    val netAmount: Double get() = totalIncome - totalExpenses
}
