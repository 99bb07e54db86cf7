/*
 * Converts a merch product DTO tree into domain models, going from product to variants to size
 * options, with each level mapping its children in list order. Stock figures such as totalStock
 * and isLowStock are copied from the DTO, not derived here from the size options' stockOnHand.
 */
package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.MerchProductDto
import com.prilatix.bjjcoach.data.dto.MerchSizeOptionDto
import com.prilatix.bjjcoach.data.dto.MerchVariantDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.model.MerchProduct
import com.prilatix.bjjcoach.data.model.MerchSizeOption
import com.prilatix.bjjcoach.data.model.MerchVariant

/**
 * The createdAt and updatedAt strings are converted through toInstantOrNull. All other fields are
 * copied as they are.
 */
internal fun MerchProductDto.toDomain(): MerchProduct = MerchProduct(
    id = id,
    categoryId = categoryId,
    categoryName = categoryName,
    name = name,
    description = description,
    imageUrl = imageUrl,
    isActive = isActive,
    lowStockThreshold = lowStockThreshold,
    variants = variants.map { it.toDomain() },
    totalStock = totalStock,
    isLowStock = isLowStock,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
)

/**
 * sortOrder is only copied. Variants and their sizes keep the DTO's list order and are not sorted
 * here.
 */
internal fun MerchVariantDto.toDomain(): MerchVariant = MerchVariant(
    id = id,
    productId = productId,
    name = name,
    sortOrder = sortOrder,
    sizes = sizes.map { it.toDomain() },
)

/**
 * Both product and size option carry lowStockThreshold, each copied from its own DTO, with no
 * fallback from one to the other.
 */
internal fun MerchSizeOptionDto.toDomain(): MerchSizeOption = MerchSizeOption(
    id = id,
    variantId = variantId,
    sizeLabel = sizeLabel,
    sku = sku,
    priceCents = priceCents,
    compareAtPriceCents = compareAtPriceCents,
    stockOnHand = stockOnHand,
    allowPreorder = allowPreorder,
    preorderLeadTimeDays = preorderLeadTimeDays,
    isActive = isActive,
    lowStockThreshold = lowStockThreshold,
)
