package com.prilatix.bjjcoach.data.model

import java.time.Instant
import java.time.LocalDate

/**
 * A single financial transaction, optionally linked to a member and/or an
 * inventory item.
 */
data class FinanceTransaction(
    val id: String,
    val type: TransactionType,
    val amount: Double,
    val currency: String,
    val category: TransactionCategory,
    val description: String? = null,
    /** When the transaction happened. */
    val date: LocalDate? = null,
    val memberId: String? = null,
    val memberName: String? = null,
    /** The month this payment covers. */
    val paidForMonth: LocalDate? = null,
    val inventoryItemId: String? = null,
    val receiptUrl: String? = null,
    val paymentMethod: PaymentMethod? = null,
    val isRecurring: Boolean = false,
    val recurringId: String? = null,
    val notes: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
