/*
 * Holds order counts: the total, several statuses and athlete orders.
 */
package com.prilatix.bjjcoach.data.mock

data class MockOrderStats(
    val totalOrders: Int,
    val preOrdered: Int,
    val ordered: Int,
    val readyForPickup: Int,
    val satisfied: Int,
    val athleteOrders: Int,
)
