package com.prilatix.bjjcoach.managers

/** A currency the app supports: ISO code, display symbol and name. */
data class SupportedCurrency(val code: String, val symbol: String, val name: String)
