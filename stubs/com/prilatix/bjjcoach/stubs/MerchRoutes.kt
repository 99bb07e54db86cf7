package com.prilatix.bjjcoach.stubs

// Stand-in backend routes for merch (tests and local runs only): the product catalogue and
// the sales/restock log, read-only, in the MerchProductDto / MerchDashboardTransactionDto
// shapes. Each coach starts with the rows of merch-seed.json (next to this file).

import com.prilatix.bjjcoach.stubs.BackendStandIn.Companion.MERCH_PRODUCTS
import com.prilatix.bjjcoach.stubs.BackendStandIn.Companion.MERCH_TRANSACTIONS
import com.prilatix.bjjcoach.stubs.BackendStandIn.HttpError

internal fun BackendStandIn.merchRoutes() {
    route("GET", "/merch/products") {
        page(coach.table(MERCH_PRODUCTS).values.sortedBy { it.str("name")?.lowercase() })
    }
    route("GET", "/merch/products/{id}") {
        single(coach.table(MERCH_PRODUCTS)[params.getValue("id")] ?: throw HttpError(404, "No such product"))
    }
    route("GET", "/merch/transactions") {
        page(coach.table(MERCH_TRANSACTIONS).values.sortedByDescending { it.str("date") })
    }
    route("GET", "/merch/transactions/{id}") {
        single(coach.table(MERCH_TRANSACTIONS)[params.getValue("id")] ?: throw HttpError(404, "No such transaction"))
    }
}
