/*
 * Immutable product summary; isLowStock is stored rather than computed from totalStock, and
 * description, imageUrl, variants and sizes default to empty or null.
 */
package com.prilatix.bjjcoach.data.mock

data class MockMerchProduct(
    val id: String,
    val name: String,
    val categoryName: String,
    val totalStock: Int,
    val isActive: Boolean,
    val isLowStock: Boolean,
    val description: String = "",
    val imageUrl: String? = null,
    val variants: List<MockMerchVariant> = emptyList(),
    val sizes: List<MockMerchSize> = emptyList(),
)
