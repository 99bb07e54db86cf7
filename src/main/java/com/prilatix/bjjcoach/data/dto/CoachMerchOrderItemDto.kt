package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/** Unit price in whole cents. */
@Serializable
data class CoachMerchOrderItemDto(
    val id: String,
    val sizeOptionId: String? = null,
    val quantity: Int = 0,
    val unitPriceCents: Long = 0,
    val sizeLabel: String? = null,
    val variantName: String? = null,
    val productName: String? = null,
    val imageUrl: String? = null,
)
