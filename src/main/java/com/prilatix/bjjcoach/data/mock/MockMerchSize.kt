/*
 * Describes one merch size: price in cents, stock on hand and a preorder flag.
 */
package com.prilatix.bjjcoach.data.mock

data class MockMerchSize(
    val id: String,
    val label: String,
    val priceCents: Long,
    val stockOnHand: Int,
    val allowPreorder: Boolean,
)
