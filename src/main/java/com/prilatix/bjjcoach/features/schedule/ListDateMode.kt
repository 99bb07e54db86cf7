package com.prilatix.bjjcoach.features.schedule

/**
 * Which date range the list region shows.
 */
internal enum class ListDateMode { Month, Today }
