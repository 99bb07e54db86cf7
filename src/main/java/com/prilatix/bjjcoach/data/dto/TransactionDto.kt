package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing amount is 0.0 and a missing currency "EUR". Dates are
 * yyyy-MM-dd.
 */
@Serializable
data class TransactionDto(
    val id: String,
    val type: String? = null,
    val amount: Double = 0.0,
    val currency: String = "EUR",
    val category: String? = null,
    val description: String? = null,
    val date: String? = null,
    val memberId: String? = null,
    val memberName: String? = null,
    val paidForMonth: String? = null,
    val inventoryItemId: String? = null,
    val receiptUrl: String? = null,
    val paymentMethod: String? = null,
    val isRecurring: Boolean = false,
    val recurringId: String? = null,
    val notes: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
