/*
 * Immutable data class for one size option, with price, stock and preorder fields.
 */
package com.prilatix.bjjcoach.data.model

/**
 * Only id and sizeLabel must be passed; every other property falls back to its default.
 */
data class MerchSizeOption(
    val id: String,
    val variantId: String? = null,
    val sizeLabel: String,
    val sku: String? = null,
    val priceCents: Long = 0L,
    val compareAtPriceCents: Long? = null,
    val stockOnHand: Int = 0,
    val allowPreorder: Boolean = false,
    val preorderLeadTimeDays: Int? = null,
    val isActive: Boolean = true,
    val lowStockThreshold: Int? = null
)
