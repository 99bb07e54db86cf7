package com.prilatix.bjjcoach.data.mock

/**
 * A colour or style of a product, such as "White"; sizes are listed on the product itself.
 */
data class MockMerchVariant(
    val id: String,
    val name: String,
)
