package com.prilatix.bjjcoach.features.finance

/**
 * Placeholder entry point for `features/finance`.
 */
object FinanceFeature
