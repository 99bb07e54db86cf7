/*
 * Order states from pre-order through pickup to satisfied or cancelled, plus Unknown.
 */
package com.prilatix.bjjcoach.data.model

enum class MerchOrderStatus {
    PreOrdered,
    Ordered,
    ReadyForPickup,
    Satisfied,
    Cancelled,
    Unknown
}
