/*
 * Tells a sale apart from a restock, each with a label.
 */
package com.prilatix.bjjcoach.data.mock

enum class MockSaleType(val label: String) {
    Sale("Sale"),
    Restock("Restock"),
}
