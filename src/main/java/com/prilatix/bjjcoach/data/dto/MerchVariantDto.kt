/*
 * Wire shape of a merch variant; sizes default to empty when omitted.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MerchVariantDto(
    val id: String,
    val productId: String? = null,
    val name: String,
    val sortOrder: Int = 0,
    val sizes: List<MerchSizeOptionDto> = emptyList(),
)
