/*
 * Lists the order stages, each paired with its display label.
 */
package com.prilatix.bjjcoach.data.mock

enum class MockOrderStatus(val label: String) {
    PreOrdered("Pre-ordered"),
    Ordered("Ordered"),
    ReadyForPickup("Ready"),
    Satisfied("Satisfied"),
    Cancelled("Cancelled"),
}
