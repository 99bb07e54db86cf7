/*
 * Immutable product record holding its variants, category details, a stock total and a low-stock
 * flag.
 */
package com.prilatix.bjjcoach.data.model

import java.time.Instant

data class MerchProduct(
    val id: String,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val name: String,
    val description: String = "",
    val imageUrl: String? = null,
    val isActive: Boolean = true,
    val lowStockThreshold: Int = 3,
    val variants: List<MerchVariant> = emptyList(),
    val totalStock: Int = 0,
    val isLowStock: Boolean = false,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null
)
