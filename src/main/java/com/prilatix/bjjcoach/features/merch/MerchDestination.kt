/*
 * Lists the merch feature's screens as a closed set, where the two detail screens carry the id of
 * the product or sale they show.
 */
package com.prilatix.bjjcoach.features.merch

internal sealed interface MerchDestination {
    data object Root : MerchDestination

    data object Products : MerchDestination

    data object Sales : MerchDestination

    data object AthleteOrders : MerchDestination

    data class ProductDetail(val productId: String) : MerchDestination

    data class SaleDetail(val saleId: String) : MerchDestination
}
