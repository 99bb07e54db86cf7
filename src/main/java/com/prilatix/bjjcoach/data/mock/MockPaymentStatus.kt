/*
 * Lists the payment states, each paired with a label string.
 */
package com.prilatix.bjjcoach.data.mock

enum class MockPaymentStatus(val label: String) {
    Paid("Paid"),
    Overdue("Overdue"),
    Upcoming("Upcoming"),
}
