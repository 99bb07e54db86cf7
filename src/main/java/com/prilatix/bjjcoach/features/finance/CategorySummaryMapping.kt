/*
 * Folds a list of transactions into one CategorySummary under the given label, counting every item
 * and summing income and expense amounts separately by type.
 */
package com.prilatix.bjjcoach.features.finance

import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.TransactionType

internal fun List<FinanceTransaction>.toSummary(label: String): CategorySummary {
    val transactionCount = size
    // Example: incomes 50 and 30 plus an expense of 20 give income 80.0 and expenses 20.0; an
    // empty list gives a count of 0 and both totals 0.0.
    val totalIncome = filter { it.type == TransactionType.Income }.sumOf { it.amount }
    val totalExpenses = filter { it.type == TransactionType.Expense }.sumOf { it.amount }

    return CategorySummary(
        category = label,
        transactionCount = transactionCount,
        totalIncome = totalIncome,
        totalExpenses = totalExpenses
    )
}
