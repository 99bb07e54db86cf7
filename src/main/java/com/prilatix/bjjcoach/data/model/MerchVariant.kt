/*
 * Immutable variant record holding its size options; only id and name are required.
 */
package com.prilatix.bjjcoach.data.model

data class MerchVariant(
    val id: String,
    val productId: String? = null,
    val name: String,
    val sortOrder: Int = 0,
    val sizes: List<MerchSizeOption> = emptyList()
)
