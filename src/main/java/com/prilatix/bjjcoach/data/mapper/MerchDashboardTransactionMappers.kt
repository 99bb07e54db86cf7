/*
 * Converts dashboard transaction DTOs and their line items into domain models. Each transaction
 * maps its lineItems through the line-item mapper. Each line item's kind string goes through the
 * private kind parser, and its date and timestamps go through the DTO parsing helpers.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.MerchDashboardTransactionDto
import com.prilatix.bjjcoach.data.dto.MerchLineItemContextDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.dto.toLocalDateOrNull
import com.prilatix.bjjcoach.data.model.MerchDashboardTransaction
import com.prilatix.bjjcoach.data.model.MerchLineItem
import com.prilatix.bjjcoach.data.model.MerchLineItemKind

/**
 * An empty or whitespace-only currency becomes "EUR". The date string is turned into a LocalDate
 * by toLocalDateOrNull.
 */
internal fun MerchDashboardTransactionDto.toDomain(): MerchDashboardTransaction =
    MerchDashboardTransaction(
        id = id,
        displayNumber = displayNumber,
        type = type,
        amount = amount,
        currency = currency.ifBlank { "EUR" },
        category = category,
        date = date.toLocalDateOrNull(),
        description = description,
        lineItems = lineItems.map { it.toDomain() },
    )

/**
 * lineTotalCents is copied from the DTO, not recomputed from quantity times unitPriceCents.
 */
internal fun MerchLineItemContextDto.toDomain(): MerchLineItem = MerchLineItem(
    id = id,
    transactionId = transactionId,
    sizeOptionId = sizeOptionId,
    kind = kind.toMerchLineItemKind(),
    quantity = quantity,
    unitPriceCents = unitPriceCents,
    lineTotalCents = lineTotalCents,
    productName = productName,
    variantName = variantName,
    sizeLabel = sizeLabel,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
)

/**
 * Matching happens after trimming and lowercasing, so "SALE" and " Restock " both resolve. Null or
 * any other text, such as "refund", gives Unknown.
 */
private fun String?.toMerchLineItemKind(): MerchLineItemKind = when (this?.trim()?.lowercase()) {
    "sale" -> MerchLineItemKind.Sale
    "restock" -> MerchLineItemKind.Restock
    else -> MerchLineItemKind.Unknown
}
