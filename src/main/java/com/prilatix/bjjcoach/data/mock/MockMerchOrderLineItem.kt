/*
 * One order line with a size label, a quantity and a unit price in cents.
 */
package com.prilatix.bjjcoach.data.mock

data class MockMerchOrderLineItem(
    val productName: String,
    val sizeLabel: String,
    val quantity: Int,
    val unitPriceCents: Long,
)
