/*
 * Holds one merch dashboard transaction for kotlinx.serialization, with its line items nested as a
 * list.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id must be present; a missing amount decodes as 0.0, a missing currency as EUR, and missing
 * line items as an empty list.
 */
@Serializable
data class MerchDashboardTransactionDto(
    val id:          String,
    val displayNumber: String? = null,
    val type:        String? = null,
    val amount:      Double = 0.0,
    val currency:    String = "EUR",
    val category:    String? = null,
    val date:        String? = null,
    val description: String? = null,
    val lineItems:   List<MerchLineItemContextDto> = emptyList(),
)
