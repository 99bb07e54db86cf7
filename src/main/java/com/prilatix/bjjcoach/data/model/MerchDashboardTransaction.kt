package com.prilatix.bjjcoach.data.model

import java.time.LocalDate

/** A merch sale or restock with its line items; amount is in currency units, not cents. */
data class MerchDashboardTransaction(
    val id: String,
    val displayNumber: String? = null,
    val type: String? = null,
    val amount: Double,
    val currency: String,
    val category: String? = null,
    val date: LocalDate? = null,
    val description: String? = null,
    val lineItems: List<MerchLineItem> = emptyList(),
)
