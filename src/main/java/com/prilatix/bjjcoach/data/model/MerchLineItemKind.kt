/*
 * Classifies a line item as a sale, a restock, or unrecognized.
 */
package com.prilatix.bjjcoach.data.model

enum class MerchLineItemKind {
    Sale,
    Restock,
    Unknown
}
