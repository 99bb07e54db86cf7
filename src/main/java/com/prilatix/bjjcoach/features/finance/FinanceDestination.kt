/*
 * Finance navigation targets: the root, one category's detail, or a transaction's detail that
 * carries its parent category.
 */
package com.prilatix.bjjcoach.features.finance

sealed interface FinanceDestination {
    data object Root : FinanceDestination
    data class CategoryDetail(val category: String) : FinanceDestination
    data class TransactionDetail(
        val transactionId: String,
        val parentCategory: String
    ) : FinanceDestination
}
