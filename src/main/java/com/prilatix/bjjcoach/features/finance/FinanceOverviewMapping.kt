/*
 * Turns a list of finance transactions into a FinanceOverview. It groups them by category label,
 * sums each group's Income and Expense amounts, and adds totals for the whole list. An empty list
 * yields no categories.
 */
package com.prilatix.bjjcoach.features.finance

import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.TransactionType
import kotlin.math.absoluteValue

/**
 * Pure mapping of the fetched transactions into the overview: per-category in/out/net totals, sorted by
 * the largest movement first, plus overall totals.
 */
fun List<FinanceTransaction>.toOverview(): FinanceOverview {
    // Categories that share a label text merge into one group. transactionCount counts every
    // transaction in the group, but only Income and Expense types feed the sums. Sorting uses the
    // absolute netAmount, so a summary with -300 comes before one with 120.
    val byCategory = groupBy { it.category.label }
        .map { (label, transactions) ->
            CategorySummary(
                category = label,
                transactionCount = transactions.size,
                totalIncome = transactions.filter { it.type == TransactionType.Income }.sumOf { it.amount },
                totalExpenses = transactions.filter { it.type == TransactionType.Expense }.sumOf { it.amount },
            )
        }
        .sortedByDescending { it.netAmount.absoluteValue }

    return FinanceOverview(
        categories = byCategory,
        totalIncome = filter { it.type == TransactionType.Income }.sumOf { it.amount },
        totalExpenses = filter { it.type == TransactionType.Expense }.sumOf { it.amount },
    )
}
