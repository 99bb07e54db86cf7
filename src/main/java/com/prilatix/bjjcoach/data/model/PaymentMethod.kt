/*
 * Closed set of five payment method constants, declared in this order.
 */
package com.prilatix.bjjcoach.data.model

enum class PaymentMethod {
    Cash,
    Card,
    BankTransfer,
    PayPal,
    Other
}
