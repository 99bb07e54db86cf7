/*
 * Fixed reporting windows, each pairing a day count with a short display label.
 */
package com.prilatix.bjjcoach.data.mock

enum class MockMerchPeriod(val days: Int, val label: String) {
    D7(7, "7d"),
    D30(30, "30d"),
    D90(90, "90d"),
}
