package com.prilatix.bjjcoach.features.dashboard

/**
 * Placeholder entry point for `features/dashboard`.
 */
object DashboardFeature
