/*
 * Holds one transaction as a kotlinx-serializable request body, in which only type, amount,
 * category and date must be given.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * When decoded, a missing currency becomes EUR, isRecurring becomes false and every other optional
 * field becomes null.
 */
@Serializable
data class TransactionRequestDto(
    val type: String,
    val amount: Double,
    val currency: String = "EUR",
    val category: String,
    val date: String,
    val memberId: String? = null,
    val description: String? = null,
    val paidForMonth: String? = null,
    val inventoryItemId: String? = null,
    val receiptUrl: String? = null,
    val paymentMethod: String? = null,
    val isRecurring: Boolean = false,
    val recurringId: String? = null,
    val notes: String? = null
)
