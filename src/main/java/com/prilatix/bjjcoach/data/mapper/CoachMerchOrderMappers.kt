/*
 * Converts coach merch order DTOs into domain models. Each order maps its nested items through the
 * item mapper. Its raw status string becomes a typed status through toMerchOrderStatus, and its
 * timestamp strings go through toInstantOrNull.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.CoachMerchOrderDto
import com.prilatix.bjjcoach.data.dto.CoachMerchOrderItemDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.model.CoachMerchOrder
import com.prilatix.bjjcoach.data.model.CoachMerchOrderItem
import com.prilatix.bjjcoach.data.model.MerchOrderStatus

/**
 * Items keep their DTO order. A missing or unrecognised status becomes Unknown and does not throw.
 */
internal fun CoachMerchOrderDto.toDomain(): CoachMerchOrder = CoachMerchOrder(
    id = id,
    memberId = memberId,
    orderType = orderType,
    status = status.toMerchOrderStatus(),
    totalCents = totalCents,
    customerName = customerName,
    notes = notes,
    items = items.map { it.toDomain() },
    memberName = memberName,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
)

/**
 * Copies every field unchanged, with prices kept in cents.
 */
internal fun CoachMerchOrderItemDto.toDomain(): CoachMerchOrderItem = CoachMerchOrderItem(
    id = id,
    sizeOptionId = sizeOptionId,
    quantity = quantity,
    unitPriceCents = unitPriceCents,
    sizeLabel = sizeLabel,
    variantName = variantName,
    productName = productName,
    imageUrl = imageUrl,
)

/**
 * Trims and lowercases the text before matching, so " Cancelled " and "canceled" both give
 * Cancelled and "READY_FOR_PICKUP" gives ReadyForPickup. Null, blank or any other text gives
 * Unknown.
 */
internal fun String?.toMerchOrderStatus(): MerchOrderStatus = when (this?.trim()?.lowercase()) {
    "pre_ordered", "preordered" -> MerchOrderStatus.PreOrdered
    "ordered" -> MerchOrderStatus.Ordered
    "ready_for_pickup", "readyforpickup" -> MerchOrderStatus.ReadyForPickup
    "satisfied" -> MerchOrderStatus.Satisfied
    "canceled", "cancelled" -> MerchOrderStatus.Cancelled
    else -> MerchOrderStatus.Unknown
}
