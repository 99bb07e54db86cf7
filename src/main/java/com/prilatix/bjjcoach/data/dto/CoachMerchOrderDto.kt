/*
 * Serializable shape of a coach merch order with its line items, where only id is required.
 */
package com.prilatix.bjjcoach.data.dto

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to their defaults: null, zero total, empty notes or no items. Status, type
 * and timestamps stay as unparsed strings.
 */
@Serializable
data class CoachMerchOrderDto(
    val id: String,
    val coachId: String? = null,
    val memberId: String? = null,
    val orderType: String? = null,
    val status: String? = null,
    val totalCents: Long = 0,
    val customerName: String? = null,
    val notes: String = "",
    val items: List<CoachMerchOrderItemDto> = emptyList(),
    val memberName: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
