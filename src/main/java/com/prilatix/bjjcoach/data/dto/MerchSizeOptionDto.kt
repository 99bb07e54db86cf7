/*
 * Holds one size option of a merch item as a serializable record, with prices in cents, stock on
 * hand and preorder settings.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding needs only id and sizeLabel, since every other field falls back to its default when
 * absent.
 */
@Serializable
data class MerchSizeOptionDto(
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
    val lowStockThreshold: Int? = null,
)
