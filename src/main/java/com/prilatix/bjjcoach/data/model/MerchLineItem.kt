/*
 * Immutable record of one merchandise line item, with its quantity and prices in whole cents.
 */
package com.prilatix.bjjcoach.data.model

import java.time.Instant

data class MerchLineItem(
    val id: String,
    val transactionId: String? = null,
    val sizeOptionId: String? = null,
    val kind: MerchLineItemKind = MerchLineItemKind.Unknown,
    val quantity: Int,
    val unitPriceCents: Long,
    val lineTotalCents: Long,
    val productName: String? = null,
    val variantName: String? = null,
    val sizeLabel: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null
)
