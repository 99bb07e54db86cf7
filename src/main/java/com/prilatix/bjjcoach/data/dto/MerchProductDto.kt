/*
 * Holds one merch product and its variants as a kotlinx-serializable record.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id or name is missing, and other missing fields take their defaults;
 * totalStock and isLowStock are stored as given, not worked out from variants.
 */
@Serializable
data class MerchProductDto(
    val id: String,
    val coachId: String? = null,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val name: String,
    val description: String = "",
    val imageUrl: String? = null,
    val isActive: Boolean = true,
    val lowStockThreshold: Int = 3,
    val variants: List<MerchVariantDto> = emptyList(),
    val totalStock: Int = 0,
    val isLowStock: Boolean = false,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
