/*
 * One line of a merch order: quantity, per-unit price in cents, and optional size and product
 * labels.
 */
package com.prilatix.bjjcoach.data.model

data class CoachMerchOrderItem(
    val id: String,
    val sizeOptionId: String? = null,
    val quantity: Int,
    val unitPriceCents: Long,
    val sizeLabel: String? = null,
    val variantName: String? = null,
    val productName: String? = null,
    val imageUrl: String? = null,
)
