/*
 * Holds one merch line item with its product, variant and size labels as a serializable record;
 * only id must be present.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, absent fields take their defaults: counts and cents become zero, and text fields
 * become null.
 */
@Serializable
data class MerchLineItemContextDto(
    val id: String,
    val transactionId: String? = null,
    val sizeOptionId: String? = null,
    val kind: String? = null,
    val quantity: Int = 0,
    val unitPriceCents: Long = 0L,
    val lineTotalCents: Long = 0L,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val productName: String? = null,
    val variantName: String? = null,
    val sizeLabel: String? = null
)
