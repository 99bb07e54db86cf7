/*
 * Holds one merch order as immutable data: its line items, status, total in cents and optional
 * timestamps.
 */
package com.prilatix.bjjcoach.data.model

import java.time.Instant

/**
 * Only id and totalCents must be given; status defaults to Unknown and notes to an empty string.
 */
data class CoachMerchOrder(
    val id: String,
    val memberId: String? = null,
    val orderType: String? = null,
    val status: MerchOrderStatus = MerchOrderStatus.Unknown,
    val totalCents: Long,
    val customerName: String? = null,
    val notes: String = "",
    val items: List<CoachMerchOrderItem> = emptyList(),
    val memberName: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
