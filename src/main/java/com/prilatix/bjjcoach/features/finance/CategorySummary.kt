/*
 * Per-category count and totals; the net amount is income minus expenses, computed on each read.
 */
package com.prilatix.bjjcoach.features.finance

data class CategorySummary(
    val category: String,
    val transactionCount: Int,
    val totalIncome: Double,
    val totalExpenses: Double
) {
    val netAmount: Double
        get() = totalIncome - totalExpenses
}
